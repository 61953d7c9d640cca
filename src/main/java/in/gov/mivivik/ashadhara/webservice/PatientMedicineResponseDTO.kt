/*
 * Describes one medicine record as Gson reads it from a JSON response. Each @SerializedName maps a
 * snake_case key, such as no_of_vials, onto a Kotlin property, while id keeps its own name.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin's non-null types, so a key missing from the JSON leaves its
 * property null or zero.
 */
data class PatientMedicineResponseDTO(
    val id: Long,
    @SerializedName("med_name")
    val medicineName: Number,
    @SerializedName("patient_weight")
    val patientWeight: Float,
    @SerializedName("conception_type")
    val conceptionType: String,
    @SerializedName("no_of_vials")
    val numberOfVials: Int,
    @SerializedName("patientinfo_id")
    val patientInfoId: Long,
    @SerializedName("loc_of_bleed")
    val locOfBleed: String,
    @SerializedName("type_of_bleed")
    val typeOfBleed: Int,
    @SerializedName("remarks")
    val remarks: String,
    @SerializedName("created_by")
    val createdBy: Long,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("patient_referno")
    val patientRefNo: Long
)
