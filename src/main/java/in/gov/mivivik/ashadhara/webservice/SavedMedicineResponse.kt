/*
 * Paged wrapper of saved medicine entries, with status, message and total record count.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class SavedMedicineResponse(
    val status: Int? = null,
    val data: ArrayList<SavedMedicineResponseDTO>,
    val message: String? = null,
    val currentPage: Int,
    val totalRecords: Long
)
