/*
 * Login response whose data is an untyped array and may be null.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class LoginResponse(
    val data: Array<Any>? = null, val status: Int? = null, val message: String? = null
)
