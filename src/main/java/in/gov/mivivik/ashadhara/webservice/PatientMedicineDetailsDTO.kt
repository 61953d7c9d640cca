/*
 * Carries one patient's medicine entry: patient id, key, medicine and bleed details, weight and
 * remarks. Each JSON name is fixed by an annotation except for userType.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class PatientMedicineDetailsDTO(
    @SerializedName("patientId") val patientId: String,
    @SerializedName("key") val key: String,
    @SerializedName("medName") val medName: Number,
    @SerializedName("noOfVials") val noOfVials: Number,
    @SerializedName("locOfBleed") val locOfBleed: String,
    @SerializedName("typeOfBleed") val typeOfBleed: Number,
    @SerializedName("conceptionType") val conceptionType: String,
    @SerializedName("patientWeight") val patientWeight: Number,
    @SerializedName("remarks") val remarks: String,
    val userType: String)
