/*
 * Request body for the v1/otp-verification-add call; key and userType are sent under their own
 * property names.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class PatientOtpVerificationDTO(
    val key:String,
    val userType:Int,
    @SerializedName("otp")
    val otp:String
)
