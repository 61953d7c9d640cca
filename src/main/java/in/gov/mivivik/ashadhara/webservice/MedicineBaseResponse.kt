/*
 * Holds a reply whose flag defaults to false and whose status and message default to null.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class MedicineBaseResponse(val data: Boolean? = false,
                                val status: Int? = null,
                                val message: String? = null)
