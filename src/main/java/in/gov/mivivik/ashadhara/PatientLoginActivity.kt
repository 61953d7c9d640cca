/*
 * Collects a patient id, sends it to the login view model, and on a positive answer opens the OTP
 * screen. onCreate sets Utility.currentUserType to 2 before anything else, so the OTP screen that
 * follows takes its login branch. The text watcher and the button both flag an empty field, and
 * setObservers turns the view model's boolean into either navigation or an alert.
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
import `in`.gov.mivivik.ashadhara.viewmodel.LoginViewModel

class PatientLoginActivity : AppCompatActivity() {

    lateinit var patientIdET : EditText
    lateinit var pgsBar : ProgressBar
    val loginViewModel : LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_detail)
        Utility.currentUserType = 2
        var loginButton = findViewById<Button>(R.id.btn_submit)
        loginButton.text = "LOGIN"
        findViewById<TextView>(R.id.logoutTxt).visibility = View.GONE
        patientIdET = findViewById(R.id.et_patientname)
        pgsBar = findViewById(R.id.pBar)

        patientIdET.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (patientIdET.text.toString().length == 0) {
                    patientIdET.setError("Enter Patient Id")
                } else {
                    patientIdET.setError(null)
                }
            }
        })

        loginButton.setOnClickListener {
            // The emptiness check uses the raw text, while the id that is sent is trimmed. The
            // progress bar shown here is hidden again by the observer for either result.
            if (patientIdET.text.toString().length > 0) {
                pgsBar.visibility = View.VISIBLE
                loginViewModel.patientLogin(patientIdET.text.toString().trim())
            } else {
                patientIdET.error = "Enter Patient Id"
            }
        }

        setObservers()
    }

    private fun setObservers(){
        // A true result opens the OTP screen and finishes this one, so Back does not return to
        // login. A false result keeps the user here and shows an alert.
        loginViewModel.shouldLogin().observe(this) {
            if(it) {
                pgsBar.visibility = View.GONE
                val intent = Intent(this, PatientOtpActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                pgsBar.visibility = View.GONE
                Utility.showAlert(this, "Please enter valid patient Id.")
            }
        }
    }
}
