/*
 * Carries a password change request with the old password, the new password and its confirmation,
 * plus the user type and key.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class PasswordChangeRequestDTO(val userType: Int,
                                    val key: String,
                                    val oldPassword: String,
                                    val password: String,
                                    val password_confirmation: String)
