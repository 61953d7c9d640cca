/*
 * Lets a user enter a patient id, asks PatientDetailViewModel to look it up, and opens
 * MedicineHistoryActivity when the lookup succeeds. onCreate binds the views and registers the
 * lookup observer through setObservers, then wires the text watcher and the click handlers. The
 * progress bar is shown on submit and hidden again by the observer on either result. Links on the
 * screen lead to the password change screen, which closes this one, and to a logout confirmation
 * that is shown only when the stored userType is "1".
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.viewmodel.PatientDetailViewModel

class PatientActivity : AppCompatActivity() {

    private var patientId: EditText? = null
    private var pgsBar: ProgressBar? = null
    private val patientViewModel: PatientDetailViewModel by viewModels()
    private var patientIdString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_detail)
        patientId = findViewById<EditText>(R.id.et_patientname)
        val submitButton = findViewById<Button>(R.id.btn_submit)

        submitButton.setText("SUBMIT")
        val logOutTxt: TextView = findViewById<TextView>(R.id.logoutTxt)
        val changePasswordTxt: TextView = findViewById<TextView>(R.id.changePwdTxt)
        logOutTxt.visibility = View.VISIBLE

        // This preference decides the final logout visibility: "1" keeps the link visible and any
        // other value hides it.
        if (Utility.getStringFromPreference(this, "userType").equals("1")) {
            logOutTxt.visibility = View.VISIBLE
        } else {
            logOutTxt.visibility = View.GONE
        }

        pgsBar = findViewById<ProgressBar>(R.id.pBar)
        setObservers()

        patientId?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Re-checks the field after every edit, so the error appears as soon as the field is
            // emptied and clears on the first typed character.
            override fun afterTextChanged(s: Editable) {
                if (patientId?.text.toString().length <= 0)
                    patientId?.setError("Enter Patient Id")
                else patientId?.setError(null)
            }
        })

        submitButton.setOnClickListener(View.OnClickListener {
            if (patientId?.text.toString().length <= 0)
                patientId?.setError("Enter Patient Id")
            else {
                // The spinner stays visible until the shouldGetPatientData observer fires.
                pgsBar?.setVisibility(View.VISIBLE)
                updatePatientId(patientId?.text.toString())
                patientViewModel.getpatientData(this, patientId?.text.toString())
            }
        })

        changePasswordTxt.setOnClickListener {
            startActivity(Intent(this, PasswordChangeActivity::class.java))
            finish()
        }


        logOutTxt.setOnClickListener(View.OnClickListener {
            // The dialog is built by Utility and is only given a title and shown here, so what
            // happens on confirm depends on Utility.showLogoutAlert.
            var dialog = Utility.showLogoutAlert(this, "Do you want to logout?")
            dialog.setTitle("Logout")
            dialog.show()
        })
    }

    private fun updatePatientId(id: String) {
        patientIdString = id
    }


    private fun setObservers() {
        // true opens the medicine history, false means the patient id was not found
        patientViewModel.shouldGetPatientData().observe(this, { found ->
            if (found) {
                pgsBar?.visibility = View.GONE
                startActivity(Intent(this, MedicineHistoryActivity::class.java))
                finish()

            } else {
                pgsBar?.visibility = View.GONE
                Utility.showAlert(this, "Please enter valid patient Id.")
            }
        })
    }
}
