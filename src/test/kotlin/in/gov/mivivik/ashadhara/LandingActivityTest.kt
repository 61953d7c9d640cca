package `in`.gov.mivivik.ashadhara

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {

    @Test
    fun eachLoginButtonOpensItsLoginScreen() {
        for ((button, screen) in listOf(
            R.id.btn_patient_login to PatientLoginActivity::class.java,
            R.id.btn_institution_login to LoginActivity::class.java
        )) {
            val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
            landing.findViewById<Button>(button).performClick()
            assertEquals(screen.name, shadowOf(landing).nextStartedActivity.component!!.className)
        }
    }
}
