/*
 * One saved medicine entry, where Gson maps the snake_case JSON keys patient_name, med_name and
 * created_at.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class SavedMedicineResponseDTO(
    val id: Long,
    @SerializedName("patient_name")
    val patientName: String,
    @SerializedName("med_name")
    val medicineName: String,
    @SerializedName("created_at")
    val createdAt: String
)
