/*
 * Holds a reply whose data is a list of patient medicine records, and every field may be null.
 */
package `in`.gov.mivivik.ashadhara.webservice

import java.util.ArrayList

data class MedicineDetailsResponse(val status: Int?,
                                   val data: ArrayList<PatientMedicineResponseDTO>?,
                                   val message: String?)
