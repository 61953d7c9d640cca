/*
 * Request body holding an OTP and a user type, mapped to JSON by Gson.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class AuthRequestDTO(
    @SerializedName("otp")
    val otp: String, val userType: String
)
