/*
 * Collects a one-time password, either typed by the user or filled in from an SMS through the SMS
 * User Consent API, and submits it via OtpViewModel with the login view model's user type. The SMS
 * path runs as follows: onCreate starts consent listening, and onStart registers a receiver whose
 * onSuccess launches the consent prompt. The prompt's result arrives in onActivityResult, where a
 * six-digit code is pulled from the message into the field. A submit shows the progress bar, and
 * the shouldGetAuthData observer hides it again, then either routes to the next screen or shows an
 * alert.
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import `in`.gov.mivivik.ashadhara.viewmodel.LoginViewModel
import `in`.gov.mivivik.ashadhara.viewmodel.OtpViewModel
import java.util.regex.Pattern

class OtpActivity : AppCompatActivity() {
    private var otpText: EditText? = null
    private var pgsBar: ProgressBar? = null
    /**
     * A fresh receiver is created on every onStart, and each one is unregistered in onStop, so it
     * only listens while the screen is visible.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * Request code that links the consent prompt started in onSuccess back to the check in
     * onActivityResult.
     */
    private val REQ_USER_CONSENT = 200

    private val otpViewModel by viewModels<OtpViewModel>()
    private val loginViewModel by viewModels<LoginViewModel>()

    /**
     * Set by updateOTP to the text submitted most recently.
     */
    private var OtpString = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        otpText = findViewById(R.id.et_otp)
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        pgsBar = findViewById(R.id.pBar)

        setObservers()
        startSmsUserConsent()
        otpText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The error appears as soon as the field becomes empty and clears once it holds any
            // text.
            override fun afterTextChanged(s: Editable) {
                if (otpText?.text.toString().isEmpty()) otpText?.error = "Enter OTP"
                else otpText?.error = null
            }
        })

        btnSubmit.setOnClickListener {
            // The same emptiness check guards submission, so the view model is never called with a
            // blank code.
            if (otpText?.text.toString().isEmpty()) otpText?.error = "Enter OTP"
            else {
                // The progress bar is shown here and hidden again in the observer, whichever way
                // the result goes.
                pgsBar?.visibility = View.VISIBLE
                updateOTP(otpText?.text.toString())
                otpViewModel.getAuthData(this, otpText?.text.toString(), loginViewModel.currentUserType)
            }
        }
    }


    /**
     * Passing null means a matching SMS from any sender can trigger the consent broadcast that the
     * registered receiver handles.
     */
    private fun startSmsUserConsent() {
        SmsRetriever.getClient(this).also {
            //We can add sender phone number or leave it blank
            it.startSmsUserConsent(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK means the user allowed the app to read that message; a denial or cancel leaves
        // the field for manual entry.
        if (requestCode == REQ_USER_CONSENT) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                //That gives all message to us. We need to get the code from inside with regex

                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }

    private fun getOtpFromMessage(message: String?) {
        // This will match any 6 digit number in the message
        val otpPatern = Pattern.compile("(|^)\\d{6}")
        val matchedOtp = otpPatern.matcher(message)
        // With no six-digit run, the field is left unchanged.
        if (matchedOtp.find()) {
            otpText!!.setText(matchedOtp.group(0))
        }
    }


    private fun registerBroadcastreciever() {
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object :
            SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent?) {
                // The intent is the system consent prompt, and starting it for a result sends the
                // user's answer to onActivityResult.
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {
                Log.d("fialed", "failed")
            }
        }
        // SmsRetriever.SEND_PERMISSION limits delivery to broadcasters holding that permission, so
        // other apps cannot fake the SMS event.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastreciever()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    private fun updateOTP(id: String) {
        OtpString = id
    }

    private fun setObservers(){
        // true means the OTP was accepted; false shows an alert and keeps the user on this screen.
        otpViewModel.shouldGetAuthData().observe(this, {
            if (it) {
                pgsBar?.visibility = View.GONE
                // A stored "menu" value of "1" leads to HomeActivity, and every other value,
                // including a missing one, leads to PatientActivity.
                if(Utility.getStringFromPreference(this,"menu")=="1"){
                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                }else {
                    val intent = Intent(this, PatientActivity::class.java)
                    startActivity(intent)
                }
                // Finishing keeps the OTP screen out of the back stack after a successful login.
                finish()
            } else {
                pgsBar?.visibility = View.GONE
                Utility.showAlert(this, "Please enter valid OTP.")
            }
        })
    }
}
