/*
 * These tests drive the clinic user's patient flow: look up a patient by reference number, read
 * the dose history, get the patient's consent OTP, and fill the dose form. clinic's session has no
 * menu, so it opens on PatientActivity. lookUp types an id and opens the screen the submit starts.
 * rows builds each history row from the list adapter and reads its three texts. Doses are seeded
 * with saveDose, and the dose the form saves is checked field by field in backend.records.
 */
package `in`.gov.mivivik.ashadhara

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import `in`.gov.mivivik.ashadhara.webservice.SavedMedicineDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PatientTest : AppTest() {

    /** Logs in as the clinic, whose session opens on the patient lookup. */
    private fun patientScreen() = institutionLogin("clinic", "clinic@123", "9000000002")

    private fun lookUp(patientScreen: Activity, patientId: String): Activity {
        type(patientScreen, R.id.et_patientname, patientId)
        click(patientScreen, R.id.btn_submit)
        return next(patientScreen)
    }

    /**
     * Calling getView with a null convertView builds a new row for every position, so no row view
     * is reused between reads.
     */
    private fun rows(history: Activity): List<List<String>> {
        val list = history.findViewById<ListView>(R.id.medcineHistoryListView)
        return (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            listOf(R.id.medicineNameTxt, R.id.doseTxt, R.id.dateTxt).map { row.findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun homeMenuOpensItsScreensAndTheLogoutDialog() {
        // A new HomeActivity is launched for each button, so nextStartedActivity returns the one
        // screen that button started.
        for ((button, screen) in listOf(
            R.id.btn_medicine_details to PatientActivity::class.java,
            R.id.btn_feedback to SavedMedicineDetailsActivity::class.java,
            R.id.btn_pwd to PasswordChangeActivity::class.java
        )) {
            val home = launch(HomeActivity::class.java)
            click(home, button)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        assertEquals("Do you want to logout?", alertAfter { click(launch(HomeActivity::class.java), R.id.btn_logout) })
    }

    @Test
    fun patientLookupSavesThePatientAndOpensTheHistory() {
        val patients = patientScreen()
        assertEquals(View.VISIBLE, patients.findViewById<View>(R.id.logoutTxt).visibility)
        click(patients, R.id.btn_submit)
        assertEquals("Enter Patient Id", error(patients, R.id.et_patientname))
        // "11" is a patient id, not a reference number. The backend looks patients up by referNo,
        // so this lookup is refused.
        type(patients, R.id.et_patientname, "11")
        assertEquals("Please enter valid patient Id.", alertAfter { click(patients, R.id.btn_submit) })
        // Looking up 202400102 saves that patient's id 12, reference number and name, and also
        // sets Utility.patientRefNumber.
        assertTrue(lookUp(patients, "202400102") is MedicineHistoryActivity)
        assertEquals("12", Utility.getStringFromPreference(patients, "patientId"))
        assertEquals("202400102", Utility.getStringFromPreference(patients, "patientReferNo"))
        assertEquals("Meena Devi", Utility.getStringFromPreference(patients, "patientName"))
        assertEquals("202400102", Utility.patientRefNumber)
        val again = launch(PatientActivity::class.java)
        click(again, R.id.changePwdTxt)
        assertEquals(PasswordChangeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyListsEachRecordOfThePatient() {
        val patients = patientScreen()
        // Two doses for patient 11, whose reference number is 202400101: medicine 3 with 2 vials,
        // and medicine 13 with 1 vial.
        saveDose(patients, "11", 3, 2)
        saveDose(patients, "11", 13, 1)
        val history = lookUp(patients, "202400101")
        waitUntil { rows(history).size == 2 }
        // The first row shows the medicine name, the vial count as "2 vials", and created_at
        // exactly as the backend stored it.
        assertEquals(listOf("Ing FACTOR VIII- 250-400 IU 10ML", "2 vials", backend.records[0]["created_at"]), rows(history)[0])
        // saveDose posts a weight of 60, which the backend parses as a Double and stores as 60.0.
        assertEquals(60.0, backend.records[0]["patient_weight"])
        // The second row's date is not compared; only its name and dose are.
        assertEquals(listOf("Ing Recombinant factor 8 1500 IU", "1 vials"), rows(history)[1].take(2))
        // The proceed button is visible to an institution user and leads to PatientOtpActivity.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.proceedBtn).visibility)
        click(history, R.id.proceedBtn)
        assertTrue(next(history) is PatientOtpActivity)
    }

    @Test
    fun patientConsentOtpOpensTheDoseForm() {
        val history = lookUp(patientScreen(), "202400101")
        click(history, R.id.proceedBtn)
        val consent = next(history)
        // Opening the consent screen sends an OTP to the patient's phone and shows this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sent OTP to patient's phone number" }
        val otp = otpSentTo("9000000011")
        type(consent, R.id.et_otp, wrongOtp(otp))
        assertEquals("Please enter valid OTP.", alertAfter { click(consent, R.id.btn_submit) })
        type(consent, R.id.et_otp, otp)
        click(consent, R.id.btn_submit)
        assertTrue(next(consent) is MedicineDetailsActivity)
    }

    @Test
    fun doseFormChecksItsFieldsInOrderThenSavesTheDose() {
        // This lookup only stores the patient in preferences. The form itself is launched directly
        // and reads the patient from there.
        lookUp(patientScreen(), "202400101")
        val form = launch(MedicineDetailsActivity::class.java)
        assertEquals("202400101", text(form, R.id.txt_patientId))
        assertEquals("Ravi Kumar", text(form, R.id.txt_patient_name))
        click(form, R.id.btn_save)
        assertEquals("Enter no of vials", error(form, R.id.et_vials))
        // "0" satisfies the form's vials check. The backend refuses it later, at the "Please enter
        // valid details." step.
        type(form, R.id.et_vials, "0")
        click(form, R.id.btn_save)
        assertEquals("Enter location of bleed", error(form, R.id.et_bleed_location))
        type(form, R.id.et_bleed_location, "Left knee")
        assertEquals("Please select name of medicine", alertAfter { click(form, R.id.btn_save) })
        // A name typed over the picked one, or a bleed type typed and not picked, has no id.
        pick(form, R.id.select_medicine, "Ing FACTOR IX - 600 IU")
        type(form, R.id.select_medicine, "Ing FACTOR VIII- 250-400 IU 10ML")
        assertEquals("Please select name of medicine", alertAfter { click(form, R.id.btn_save) })
        pick(form, R.id.select_medicine, "Ing FACTOR VIII- 250-400 IU 10ML")
        type(form, R.id.bleed_dropdown, "Joint")
        assertEquals("Please select type of bleed", alertAfter { click(form, R.id.btn_save) })
        pick(form, R.id.bleed_dropdown, "Joint")
        pick(form, R.id.select_conception_type, "In Hand")
        type(form, R.id.et_weight, "62")
        // Typing more than 120 shows the weight error right away, and saving brings up the same
        // message as an alert.
        type(form, R.id.et_weight, "130")
        assertEquals("Max weight is 120 Kg", error(form, R.id.et_weight))
        assertEquals("Max weight is 120 Kg", alertAfter { click(form, R.id.btn_save) })
        // A cleared weight goes as 0, not as the last one typed.
        type(form, R.id.et_weight, "")
        type(form, R.id.et_remarks, "Swelling")
        // The backend refuses 0 vials, and the form stays open to be mended.
        assertEquals("Please enter valid details.", alertAfter { click(form, R.id.btn_save) })
        // After the failed save, the save button is enabled again.
        assertTrue(form.findViewById<View>(R.id.btn_save).isEnabled)
        type(form, R.id.et_vials, "2")
        click(form, R.id.btn_save)
        assertTrue(next(form) is PatientActivity)
        assertEquals("Medicine details saved.", ShadowToast.getTextOfLatestToast())
        val dose = backend.records.single()
        // The test expects Joint to be sent as bleed type 1 and In Hand as conception type "2".
        // The empty weight is stored as 0.0, and created_by holds the id of the logged-in clinic
        // user.
        assertEquals(
            listOf(3, 2, "Left knee", 1, "2", 0.0, "Swelling", 11L, 2L),
            listOf(
                "med_name", "no_of_vials", "loc_of_bleed", "type_of_bleed", "conception_type",
                "patient_weight", "remarks", "patientinfo_id", "created_by"
            ).map { dose[it] }
        )
        // After the save, the patient's history shows the new dose.
        val history = lookUp(launch(PatientActivity::class.java), "202400101")
        waitUntil { rows(history).size == 1 }
    }
}
