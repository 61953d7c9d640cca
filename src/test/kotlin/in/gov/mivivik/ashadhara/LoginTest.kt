/*
 * These tests cover signing in and out. They include the institution login with its field checks
 * and OTP, how the OTP screen routes by menu, and how SMS User Consent fills the OTP on both OTP
 * screens. They also cover patient login by reference number, and a logout that clears the session
 * and exits. OTPs are read from the backend outbox through otpSentTo, and the saved session is
 * read back through Utility.getStringFromPreference.
 */
package `in`.gov.mivivik.ashadhara

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.security.Permission
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LoginTest : AppTest() {

    @Test
    fun institutionLoginChecksFieldsAndCredentialsThenOpensOtpScreen() {
        val login = launch(LoginActivity::class.java)
        // The fields are checked one at a time: the username error shows first, and the password
        // is checked only once a username is typed.
        click(login, R.id.btn_login)
        assertEquals("Enter UserName", error(login, R.id.et_username))
        type(login, R.id.et_username, "asha")
        click(login, R.id.btn_login)
        assertEquals("Enter Password", error(login, R.id.et_password))
        type(login, R.id.et_password, "wrong")
        // Wrong credentials bring up an alert, and no OTP message is sent.
        assertEquals(
            "Incorrect user name or password, Please enter correct credentials.",
            alertAfter { click(login, R.id.btn_login) }
        )
        assertTrue(backend.outbox.isEmpty())
        type(login, R.id.et_password, "asha@123")
        click(login, R.id.btn_login)
        assertTrue(next(login) is OtpActivity)
        // The username is saved at login, but the password is saved as an empty string.
        assertEquals("asha", Utility.getStringFromPreference(login, "username"))
        assertEquals("", Utility.getStringFromPreference(login, "password"))
        // Exactly one message was sent, to asha's phone.
        assertEquals("9000000001", backend.outbox.single().to)
    }

    @Test
    fun otpSavesSessionAndOpensTheScreenOfTheUsersMenu() {
        // asha's session saves menu "1" and opens HomeActivity. clinic's session saves an empty
        // menu and opens PatientActivity.
        for ((user, screen) in listOf("asha" to HomeActivity::class.java, "clinic" to PatientActivity::class.java)) {
            // Clearing preferences keeps the previous user's key and menu from satisfying the
            // assertions below.
            clearPreferences()
            val otpScreen = otpScreen(user, "$user@123")
            // The phone number comes from the seeded user with this userName.
            val otp = otpSentTo(backend.users.first { it["userName"].asString == user }["phone"].asString)
            // wrongOtp always returns a 6-digit code that differs from the real one, so the alert
            // is certain.
            type(otpScreen, R.id.et_otp, wrongOtp(otp))
            assertEquals("Please enter valid OTP.", alertAfter { click(otpScreen, R.id.btn_submit) })
            type(otpScreen, R.id.et_otp, otp)
            click(otpScreen, R.id.btn_submit)
            assertEquals(screen, next(otpScreen).javaClass)
            assertNotEquals("", Utility.getStringFromPreference(otpScreen, "key"))
            assertEquals("1", Utility.getStringFromPreference(otpScreen, "userType"))
            assertEquals(if (user == "asha") "1" else "", Utility.getStringFromPreference(otpScreen, "menu"))
        }
    }

    @Test
    fun smsConsentFillsTheOtpOnBothOtpScreens() {
        Utility.currentUserType = 2
        for (screen in listOf(OtpActivity::class.java, PatientOtpActivity::class.java)) {
            val activity = launch(screen)
            // The consent intent is given an action only so that the prompt it starts can be
            // recognised further down.
            val consent = Intent("consent prompt")
            val smsRetrieved = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent)
            // Only a sender that holds Play services' SMS permission is heard.
            shadowOf(activity.application).denyPermissions(SmsRetriever.SEND_PERMISSION)
            activity.sendBroadcast(smsRetrieved)
            shadowOf(Looper.getMainLooper()).idle()
            // With the permission denied, the broadcast is ignored and no consent prompt is
            // started.
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
            activity.sendBroadcast(smsRetrieved)
            shadowOf(Looper.getMainLooper()).idle()
            // With the permission granted, the screen starts the consent intent for a result.
            val prompt = shadowOf(activity).nextStartedActivityForResult
            assertEquals("consent prompt", prompt.intent.action)
            // The result carries the whole SMS text, and the screen pulls out just the 6-digit
            // code, 482913.
            val sms = Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Ashadhara OTP is 482913")
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, sms)
            assertEquals("482913", text(activity, R.id.et_otp))
        }
    }

    @Test
    fun patientLoginOpensOwnHistoryWithLogoutLink() {
        val login = launch(PatientLoginActivity::class.java)
        click(login, R.id.btn_submit)
        assertEquals("Enter Patient Id", error(login, R.id.et_patientname))
        type(login, R.id.et_patientname, "999")
        assertEquals("Please enter valid patient Id.", alertAfter { click(login, R.id.btn_submit) })
        // The id is padded with spaces, but the backend matches referNo exactly, so this lookup
        // passing shows the app trims the id.
        type(login, R.id.et_patientname, " 202400101 ")
        click(login, R.id.btn_submit)
        val otpScreen = next(login)
        // This is the phone of patient 202400101.
        val otp = otpSentTo("9000000011")
        type(otpScreen, R.id.et_otp, wrongOtp(otp))
        assertEquals("Please enter valid OTP.", alertAfter { click(otpScreen, R.id.btn_submit) })
        type(otpScreen, R.id.et_otp, otp)
        click(otpScreen, R.id.btn_submit)
        val history = next(otpScreen)
        assertTrue(history is MedicineHistoryActivity)
        assertEquals("2", Utility.getStringFromPreference(login, "userType"))
        assertEquals("202400101", Utility.getStringFromPreference(login, "patientRefNumber"))
        // A patient's history shows the logout link. The proceed button is INVISIBLE, which hides
        // it but keeps its space.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.logoutTxt).visibility)
        assertEquals(View.INVISIBLE, history.findViewById<View>(R.id.proceedBtn).visibility)
    }

    @Test
    fun logoutClearsTheSessionAndEndsTheApp() {
        val home = institutionLogin("asha", "asha@123", "9000000001")
        // These values differ from resetState's defaults, so the check at the end proves that
        // logout resets them.
        Utility.patientRefNumber = "202400101"
        Utility.currentUserType = 2
        assertEquals("Do you want to logout?", alertAfter { click(home, R.id.btn_logout) })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", Utility.getStringFromPreference(home, "key"))
        // The app ends 200 ms later with System.exit, which is refused here to keep the test JVM.
        val previous = System.getSecurityManager()
        // The empty checkPermission allows every other check, so only System.exit is refused.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            // Advancing the looper 200 ms runs the delayed exit. The SecurityException it throws
            // comes out of idleFor, and its message is kept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            // The previous security manager is restored in finally, so it comes back even if
            // idleFor throws something else.
            System.setSecurityManager(previous)
        }
        assertEquals("exit 0", exit)
        assertTrue(home.isFinishing)
        // After logout the user type is back to 1 and the patient reference is empty.
        assertEquals(1, Utility.currentUserType)
        assertEquals("", Utility.patientRefNumber)
    }
}
