/*
 * Request body holding a key, a user type and a page number.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class SaveMedicineRequestDTO (
    val key: String,
    val userType: Int,
    val page: Int
)
