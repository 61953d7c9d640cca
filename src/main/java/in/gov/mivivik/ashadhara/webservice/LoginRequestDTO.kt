/*
 * Login payload for Gson, in which the patientRefNo property is written under the JSON key
 * patientReferNo.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class LoginRequestDTO(
    @SerializedName("userName")
    val userName: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("userType")
    val userType: Int,
    @SerializedName("patientReferNo")
    val patientRefNo: String
)
