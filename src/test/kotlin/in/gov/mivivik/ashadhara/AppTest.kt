package `in`.gov.mivivik.ashadhara

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineDetailsDTO
import `in`.gov.mivivik.ashadhara.webservice.Repository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.BackendStub

/**
 * What the app's tests share: the backend stand-in, and driving the screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendStub by lazy {
            BackendStub(File("stubs/seed.json")).also { System.setProperty("ashadhara.baseUrl", it.start()) }
        }
    }

    @Before
    fun resetState() {
        backend.reset()
        Utility.currentUserType = 1
        Utility.patientRefNumber = ""
    }

    /** A new install's preferences: no saved session. */
    fun clearPreferences() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit().clear().commit()
    }

    /** Runs the main looper until the condition holds, while the app's network calls go on. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the screen that the activity starts, and opens it. */
    @Suppress("UNCHECKED_CAST")
    fun next(activity: Activity): Activity {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun error(activity: Activity, id: Int) = activity.findViewById<TextView>(id).error?.toString()

    /** Picks the item from the dropdown, as AutoCompleteTextView does when one is tapped. */
    fun pick(activity: Activity, id: Int, item: String) {
        val dropdown = activity.findViewById<AutoCompleteTextView>(id)
        val position = (0 until dropdown.adapter.count).first { dropdown.adapter.getItem(it) == item }
        dropdown.setText(item, false)
        dropdown.onItemClickListener.onItemClick(null, null, position, position.toLong())
    }

    /** The message of the alert that the action brings up. */
    fun alertAfter(action: () -> Unit): String {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        action()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /** The OTP of the last text message that the stand-in sent to this phone. */
    fun otpSentTo(phone: String) = Regex("\\d{6}").find(backend.outbox.last { it.to == phone }.text)!!.value

    /** Records a dose for the patient through the app's Repository, under the saved session key. */
    fun saveDose(activity: Activity, patientId: String, medicine: Int, vials: Int) = runBlocking {
        val key = Utility.getStringFromPreference(activity, "key")!!
        Repository().saveMedicine(PatientMedicineDetailsDTO(patientId, key, medicine, vials, "Knee", 1, "1", 60, "", "1"))
    }

    /** A 6-digit code that is not the given OTP. */
    fun wrongOtp(otp: String) = if (otp == "000000") "111111" else "000000"

    /** From the login screen to the OTP screen. */
    fun otpScreen(userName: String, password: String): Activity {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.et_username, userName)
        type(login, R.id.et_password, password)
        click(login, R.id.btn_login)
        return next(login)
    }

    /** From the login screen, through the OTP screen, to the screen that a user's session opens on. */
    fun institutionLogin(userName: String, password: String, phone: String): Activity {
        val otp = otpScreen(userName, password)
        type(otp, R.id.et_otp, otpSentTo(phone))
        click(otp, R.id.btn_submit)
        return next(otp)
    }
}
