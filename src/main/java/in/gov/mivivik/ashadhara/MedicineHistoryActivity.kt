/*
 * Shows a patient's medicine history in a list and, depending on the current user type, offers
 * either a proceed button or a logout link. On creation it asks PatientDetailViewModel to load
 * records for Utility.patientRefNumber and the user type. It then observes the view model's
 * medicine details and pushes each emitted list into the adapter. Proceed moves on to
 * PatientOtpActivity.
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.adapter.PatientMedicineDetailsAdapter
import `in`.gov.mivivik.ashadhara.viewmodel.PatientDetailViewModel

class MedicineHistoryActivity : AppCompatActivity() {
    private val patientViewModel by viewModels<PatientDetailViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine_history)

        val btnProceed = findViewById<Button>(R.id.proceedBtn)
        val logoutTxt = findViewById<TextView>(R.id.logoutTxt)


        // Only types 1 and 2 are handled; for any other value both views keep whatever visibility
        // the layout gives them.
        when (Utility.currentUserType) {
            1 -> {
                btnProceed.visibility = Button.VISIBLE
                logoutTxt.visibility = TextView.INVISIBLE
            }
            2 -> {
                btnProceed.visibility = Button.INVISIBLE
                logoutTxt.visibility = TextView.VISIBLE
            }
        }
        //setting lisview
        val listViewMedicineHistory = findViewById<ListView>(R.id.medcineHistoryListView)
        val patientMedicineDetailsAdapter = PatientMedicineDetailsAdapter(this)
        listViewMedicineHistory.adapter = patientMedicineDetailsAdapter

        //set observer
        patientViewModel.getPatientMedicalRecord(
                this,
                Utility.patientRefNumber,
                Utility.currentUserType
        )
        // Each emission replaces the adapter's whole list, and because the activity is the
        // lifecycle owner, updates stop once it is destroyed.
        patientViewModel.patientMedicineDetails().observe(this, {
            patientMedicineDetailsAdapter.setMedicineDetailsList(it)
        })

        //click listener
        btnProceed.setOnClickListener {
            val intent = Intent(this, PatientOtpActivity::class.java)
            startActivity(intent)
            // Finishing here removes the history screen from the back stack, so pressing back on
            // the OTP screen does not return to it.
            this.finish()
        }

        logoutTxt.setOnClickListener {
            val logoutDialog =
                Utility.showLogoutAlert(this, "Do you want to logout?")
            logoutDialog.setTitle("Logout")
            logoutDialog.show()
        }

    }

}
