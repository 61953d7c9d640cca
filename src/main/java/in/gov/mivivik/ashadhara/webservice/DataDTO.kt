/*
 * Mutable holder for a name, a numeric id, a key and a reference number.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class DataDTO(
    var name: String, var id: Number, var key: String, var referNo: String
)
