/*
 * Carries the key, user type and reference number used to request a patient's medicine details.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class PatientMedicineRequestDTO(
    @SerializedName("key") val key: String,
    @SerializedName("userType") val userType: Int,
    @SerializedName("patientReferNo") val patientRefNo: String
)
