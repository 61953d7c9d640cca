/*
 * Feedback payload with a key, a user type, dates and times, a Long id and text answers, all
 * required and non-null.
 */
package `in`.gov.mivivik.ashadhara.webservice

data class FeedbackRequestDTO(
    val key: String,
    val userType: Int,
    val date: String,
    val time: String,
    val medDetailsId: Long,
    val feedback: String,
    val secondDoseTaken: String,
    val noOfvialsTaken: String,
    val remarks: String,
    val dateOfHospitalization: String,
    val timeOfHospitalization: String
)
