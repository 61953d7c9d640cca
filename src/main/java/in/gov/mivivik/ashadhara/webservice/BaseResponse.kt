/*
 * Response wrapper with optional data, status and message, plus a required menu value.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class BaseResponse(
    val data: DataDTO? = null,
    val status: Int? = null,
    val message: String? = null,
    val menu: Int,
)
