/*
 * Request body for v1/patient-details; unlike the OTP request, userType is sent here as a string.
 */
package `in`.gov.mivivik.ashadhara.webservice

import com.google.gson.annotations.SerializedName

data class PatientRequestDTO(@SerializedName("patientId")
val patientId:String, @SerializedName("key")
val key:String, val userType:String
)
