/*
 * These tests drive the screens that follow an institution login: the list of the user's saved
 * doses, the feedback form for one dose, and the password change. Each test starts from the
 * backend state that AppTest resets. Doses are recorded directly through saveDose rather than
 * through the dose form. Results are checked on screen and also in backend.records or
 * backend.users. The helpers wait on or idle the main looper, because the app's network calls and
 * dialog callbacks finish after the click returns.
 */
package `in`.gov.mivivik.ashadhara

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import `in`.gov.mivivik.ashadhara.webservice.SavedMedicineDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FeedbackTest : AppTest() {

    /**
     * Logs in as asha. LoginTest expects this session to open on HomeActivity, which is where the
     * feedback button is.
     */
    private fun home() = institutionLogin("asha", "asha@123", "9000000001")

    /**
     * Resets the recorded toasts first, so a toast left over from an earlier step can't end the
     * wait. It then returns the latest toast that appears after the action runs.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Clicks the field to open its picker, lets the caller set a value, then presses OK. The idle
     * afterwards runs whatever the click posted to the main looper, so the field's text can be
     * read right after this call.
     */
    private fun choose(form: Activity, id: Int, set: (AlertDialog) -> Unit) {
        click(form, id)
        // DatePickerDialog and TimePickerDialog both extend AlertDialog, so the caller's lambda
        // can cast the dialog to the right picker type.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        set(dialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savedMedicinesListTheUsersDosesAndOpenTheirFeedback() {
        val home = home()
        click(home, R.id.btn_feedback)
        // No doses are saved yet, so opening the list toasts "No data found". next(home) runs
        // inside toastAfter so that the screen's load happens while the wait is running.
        assertEquals("No data found", toastAfter { next(home) })
        // The backend numbers records as records.size + 1, so these two doses get ids 1 and 2.
        // Both are created by asha.
        saveDose(home, "11", 1, 2)
        saveDose(home, "12", 5, 1)
        val saved = launch(SavedMedicineDetailsActivity::class.java)
        val list = saved.findViewById<ListView>(R.id.savedMedicineListView)
        waitUntil { list.adapter.count == 2 }
        // Position 1 is the second dose, for patient 12 (Meena Devi). Its date must match the
        // backend's created_at string exactly.
        val row = list.adapter.getView(1, null, list)
        assertEquals(
            listOf("Meena Devi", "Ing Anti Inhibitor Coagulant Complex", backend.records[1]["created_at"]),
            listOf(R.id.patientNameTxt, R.id.medicineNameTxt, R.id.dateTxt).map { row.findViewById<TextView>(it).text.toString() }
        )
        // Tapping a row starts FeedbackActivity with that record's id as a long extra, here 2.
        list.performItemClick(row, 1, 0)
        val feedback = shadowOf(saved).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals(2L, feedback.getLongExtra("id", 0))
    }

    @Test
    fun feedbackChecksItsFieldsInOrderAndIsStoredForTheDose() {
        val home = home()
        // The form is opened for dose id 1 before any dose exists. That is why the first complete
        // save, at the toastAfter below, is refused.
        val form = launch(FeedbackActivity::class.java, Intent(home, FeedbackActivity::class.java).putExtra("id", 1L))
        // The rating label shows RatingInfoDialog under the tag "rating". Idling lets the fragment
        // transaction commit before the lookup.
        click(form, R.id.rating_txt)
        shadowOf(Looper.getMainLooper()).idle()
        val info = form.supportFragmentManager.findFragmentByTag("rating") as DialogFragment
        assertEquals(form.getString(R.string.rating_info), shadowOf(info.dialog as AlertDialog).message.toString())
        info.dismiss()

        // Each step presses save while this field is still empty, expects this field's error, and
        // only then fills the field. The list order is therefore the order in which the form
        // checks its fields.
        val steps = listOf<Triple<Int, String, () -> Unit>>(
            Triple(R.id.date_et, "Choose date") { choose(form, R.id.date_et) { (it as DatePickerDialog).updateDate(2024, 2, 5) } },
            Triple(R.id.time_of_bleed_et, "Choose Time") { choose(form, R.id.time_of_bleed_et) { (it as TimePickerDialog).updateTime(9, 5) } },
            Triple(R.id.date_of_hospitalization_et, "Choose date") {
                choose(form, R.id.date_of_hospitalization_et) { (it as DatePickerDialog).updateDate(2024, 2, 6) }
            },
            Triple(R.id.time_of_hospitalization_et, "Choose Time") {
                choose(form, R.id.time_of_hospitalization_et) { (it as TimePickerDialog).updateTime(14, 7) }
            },
            Triple(R.id.rating_et, "Choose Rating") { pick(form, R.id.rating_et, "Good") },
            Triple(R.id.inhand_et, "Choose dose") { pick(form, R.id.inhand_et, "No") }
        )
        for ((field, message, fill) in steps) {
            click(form, R.id.btn_save)
            assertEquals(message, error(form, field))
            fill()
        }
        assertEquals(listOf("5-3-2024", "09:05", "6-3-2024", "14:07"),
            listOf(R.id.date_et, R.id.time_of_bleed_et, R.id.date_of_hospitalization_et, R.id.time_of_hospitalization_et).map { text(form, it) })
        type(form, R.id.et_remarks, "Better")
        // Sent without vials, as the dose is not in hand; there is no dose 1 yet, so the backend
        // refuses, and the form stays open.
        assertEquals("Failed", toastAfter { click(form, R.id.btn_save) })
        assertFalse(form.isFinishing)
        // Switching to "Yes" makes the vial count required, so the save stops at et_vials.
        pick(form, R.id.inhand_et, "Yes")
        click(form, R.id.btn_save)
        assertEquals("Enter Vials", error(form, R.id.et_vials))
        type(form, R.id.et_vials, "2")
        // Creates record 1 under asha. The backend accepts feedback only for a record with that id
        // that was created by the same user.
        saveDose(home, "11", 1, 2)
        assertEquals("Feedback saved", toastAfter { click(form, R.id.btn_save) })
        assertTrue(form.isFinishing)
        // The stored feedback is every posted field except key, as strings. The rating goes as its
        // label "Good", and the dates and times go as the fields show them.
        assertEquals(
            mapOf(
                "userType" to "1", "date" to "5-3-2024", "time" to "09:05", "medDetailsId" to "1",
                "feedback" to "Good", "secondDoseTaken" to "Yes", "noOfvialsTaken" to "2", "remarks" to "Better",
                "dateOfHospitalization" to "6-3-2024", "timeOfHospitalization" to "14:07"
            ),
            backend.records[0]["feedback"]
        )
    }

    @Test
    fun passwordChangeNeedsTheOldPasswordThenOnlyTheNewOneLogsIn() {
        home()
        val form = launch(PasswordChangeActivity::class.java)
        // The old password is filled with "wrong", so every field passes the form's checks and
        // only the backend refuses the change.
        for ((field, message, next) in listOf(
            Triple(R.id.old_pw_et, "Enter Old Password", "wrong"),
            Triple(R.id.new_pw_et, "Enter New Password", "new@123"),
            Triple(R.id.confirm_pw_et, "Confirm New Password", "new@123")
        )) {
            click(form, R.id.sumit_btn)
            assertEquals(message, error(form, field))
            type(form, field, next)
        }
        // After the refusal the form stays open, and correcting only the old password is enough
        // for the next submit to succeed.
        assertEquals("Password change failed", toastAfter { click(form, R.id.sumit_btn) })
        assertFalse(form.isFinishing)
        type(form, R.id.old_pw_et, "asha@123")
        assertEquals("Password change successful", toastAfter { click(form, R.id.sumit_btn) })
        assertTrue(form.isFinishing)
        // users[0] is asha. Her stored password is now the new one.
        assertEquals("new@123", backend.users[0]["password"].asString)
        val login = launch(LoginActivity::class.java)
        type(login, R.id.et_username, "asha")
        type(login, R.id.et_password, "asha@123")
        // The old password now fails at login with the credentials alert, and the new one reaches
        // the OTP screen.
        assertEquals(
            "Incorrect user name or password, Please enter correct credentials.",
            alertAfter { click(login, R.id.btn_login) }
        )
        type(login, R.id.et_password, "new@123")
        click(login, R.id.btn_login)
        assertTrue(next(login) is OtpActivity)
    }
}
