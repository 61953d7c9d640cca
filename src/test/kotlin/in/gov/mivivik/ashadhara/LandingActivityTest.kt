/*
 * These tests check how LandingActivity routes the user: the screen each login button starts, and
 * the screen it starts at once when a session is already saved in preferences.
 */
package `in`.gov.mivivik.ashadhara

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LandingActivityTest : AppTest() {

    @Test
    fun eachLoginButtonOpensItsLoginScreen() {
        for ((button, screen) in listOf(
            R.id.btn_patient_login to PatientLoginActivity::class.java,
            R.id.btn_institution_login to LoginActivity::class.java
        )) {
            val landing = launch(LandingActivity::class.java)
            landing.findViewById<Button>(button).performClick()
            assertEquals(screen.name, shadowOf(landing).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun savedSessionResumesOnTheScreenOfItsKind() {
        // Routing depends on userType and menu. userType "1" with menu "1" opens HomeActivity,
        // userType "1" without a menu opens PatientActivity, and userType "2" opens
        // MedicineHistoryActivity.
        for ((saved, screen) in listOf(
            mapOf("userType" to "1", "username" to "asha", "key" to "k", "menu" to "1") to HomeActivity::class.java,
            mapOf("userType" to "1", "username" to "clinic", "key" to "k") to PatientActivity::class.java,
            mapOf("userType" to "2", "key" to "k", "patientRefNumber" to "202400101") to MedicineHistoryActivity::class.java
        )) {
            // Preferences are cleared on each pass, so a key from the previous session, such as
            // menu, can't change the route.
            clearPreferences()
            saved.forEach { (key, value) -> Utility.saveStringToPreference(RuntimeEnvironment.getApplication(), key, value) }
            val landing = launch(LandingActivity::class.java)
            assertEquals(screen.name, shadowOf(landing).nextStartedActivity.component!!.className)
        }
        // The last session, a patient's, also loads Utility.currentUserType and patientRefNumber.
        // resetState had set these to 1 and "".
        assertEquals(2, Utility.currentUserType)
        assertEquals("202400101", Utility.patientRefNumber)
    }
}
