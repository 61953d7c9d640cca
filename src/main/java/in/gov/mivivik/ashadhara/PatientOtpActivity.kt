/*
 * Verifies a patient's one-time password and, on success, moves on to a screen chosen by
 * Utility.currentUserType. For type 1 it asks otpViewModel to send an OTP for
 * Utility.patientRefNumber on create and verifies with verifyPatientOtp. For type 2 it starts SMS
 * user consent so that an incoming six-digit code can fill the field, and verifies with
 * verifyPatientOtpForLogin. The SMS path runs from the receiver registered in onStart, through the
 * consent screen launched with REQ_USER_CONSENT, to onActivityResult and getOtpFromMessage. Both
 * verification calls report through the same patientOtpVerified observer.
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
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import `in`.gov.mivivik.ashadhara.viewmodel.LoginViewModel
import `in`.gov.mivivik.ashadhara.viewmodel.OtpViewModel
import java.util.regex.Matcher
import java.util.regex.Pattern

class PatientOtpActivity : AppCompatActivity() {

    private var otpText : EditText? = null
    private var pgsBar : ProgressBar? = null
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * This request code ties the consent screen launched from the receiver to the branch in
     * onActivityResult; any other code is ignored there.
     */
    private val REQ_USER_CONSENT = 200
    private val otpViewModel : OtpViewModel by viewModels()
    private val loginViewModel : LoginViewModel by viewModels()
    private var OtpString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        otpText = findViewById(R.id.et_otp)
        var submitButton = findViewById<Button>(R.id.btn_submit)
        pgsBar = findViewById(R.id.pBar)

        // The observers are attached before the type 1 OTP request further down is issued.
        setObservers()

        if (Utility.currentUserType == 2) {
            //Start SMS user consent on create
            startSmsUserConsent()
        }

        otpText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable) {
                if (otpText?.text.toString().length > 0) {
                    otpText?.setError(null)
                } else {
                    otpText?.error = "Enter OTP"
                }
            }
        })

        submitButton.setOnClickListener {
            if (otpText?.text.toString().length > 0) {
                pgsBar?.visibility = View.VISIBLE
                updateOTP(otpText?.text.toString())
                // The OTP is sent as typed, without trimming; only the type 1 call also passes the
                // user type along.
                if (Utility.currentUserType == 1) {
                    otpViewModel.verifyPatientOtp(this, otpText?.text.toString(), Utility.currentUserType)
                }else if (Utility.currentUserType == 2) {
                    otpViewModel.verifyPatientOtpForLogin(this, otpText?.text.toString())
                }
            } else {
                otpText?.error = "Enter OTP"
            }
        }

        if (Utility.currentUserType == 1) {
            //Send patient otp
            otpViewModel.requestPatientOtp(this,Utility.patientRefNumber)
        }


    }
    /*
        Receives the SMS granted through the user consent screen
        and reads the OTP out of it
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == RESULT_OK && data != null) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message =
                    data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }

    private fun startSmsUserConsent() {
        //We can add senderphone number or leave it blank
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }
    private fun getOtpFromMessage(message: String?) {
        // This will match any 6 digit number in the message
        val otpPatern: Pattern = Pattern.compile("(|^)\\d{6}")
        val matchedOtp: Matcher = otpPatern.matcher(message)
        if (matchedOtp.find()) {
            otpText!!.setText(matchedOtp.group(0))
        }
    }
    private fun registerBroadcastreciever() {
        smsBroadcastReceiver = SmsBroadcastReceiver().also {
            it.smsBroadcastReceiverListener = object :SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent?) {
                    // The intent received here is the consent prompt, and its answer comes back
                    // through onActivityResult with REQ_USER_CONSENT.
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }
                override fun onFailure() {
                    Log.d("fialed", "failed")
                }
            }
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Passing SmsRetriever.SEND_PERMISSION limits delivery to broadcasters that hold that
        // permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered here and unregistered in onStop, so each visible cycle
        // creates a new receiver and releases the previous one.
        registerBroadcastreciever()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    private fun updateOTP(id : String) {
        OtpString = id
    }

    private fun setObservers(){
        // Answers the OTP request made on create; if sending fails, an alert asks the user to try
        // again.
        otpViewModel.patientOtpSent().observe(this) {
            if(it) {
                Toast.makeText( this , "Sent OTP to patient's phone number", Toast.LENGTH_LONG).show()
            }else {
                Utility.showAlert(this, "Try again")
            }
        }
        otpViewModel.patientOtpVerified().observe(this) {
            // The bar is hidden for either result. Type 2 stores the reference number in
            // preferences before opening the history screen, and finish removes this screen from
            // the back stack for both types.
            pgsBar?.visibility = View.GONE
            if(it) {
                if (Utility.currentUserType == 1) {
                    val intent = Intent(this, MedicineDetailsActivity::class.java)
                    startActivity(intent)
                }
                else if (Utility.currentUserType == 2) {
                    Utility.saveStringToPreference(this, "patientRefNumber", Utility.patientRefNumber)
                    val intent = Intent(this, MedicineHistoryActivity::class.java)
                    startActivity(intent)
                }
                finish()
            } else {
                Utility.showAlert(this, "Please enter valid OTP.")
            }
        }
    }
}
