/*
 * Feedback result whose data flag defaults to false, with optional status and message.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class FeedbackResponse(val data: Boolean = false, val status: Int? = null, val message: String? = null)
