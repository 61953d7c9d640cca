/*
 * Handles the username and password form that LandingActivity opens from its institution button.
 * It checks that both fields are filled, shows a progress bar and passes the credentials to
 * LoginViewModel.login. The outcome arrives through the observable returned by shouldLogin, which
 * setObservers subscribes to in onCreate before any click can start a login. True opens
 * OtpActivity and false shows an error alert.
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
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.viewmodel.LoginViewModel

class LoginActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels(), so the same LoginViewModel survives configuration changes
     * such as rotation and a pending result still reaches the observer.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    /**
     * Assigned in onCreate; every use goes through ?. so a missing view is skipped.
     */
    private var pgsBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Sets user type 1 before any login, the same value LandingActivity sets when it restores
        // this kind of session.
        Utility.currentUserType = 1
        val userName = findViewById<EditText>(R.id.et_username)
        val password = findViewById<EditText>(R.id.et_password)
        val logInButton = findViewById<Button>(R.id.btn_login)
        pgsBar = findViewById(R.id.pBar)

        setObservers()
        // The watchers give live feedback: after each edit an empty field gets an error hint and a
        // filled one has it cleared.
        userName.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (userName.text.toString().length <= 0) {
                    userName.setError("Enter UserName")
                } else {
                    userName.setError(null)
                }
            }
        })

        password.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (password.text.toString().length <= 0) {
                    password.setError("Enter Password")
                } else {
                    password.setError(null)
                }
            }
        })

        logInButton.setOnClickListener{
            // Only the first empty field is flagged. For example, with both fields empty only the
            // user name shows an error until it is filled.
            if (userName.text.toString().length <= 0) {
                userName.setError("Enter UserName")
            } else if (password.text.toString().length <= 0) {
                password.setError("Enter Password")
            }else{
                // The bar stays visible until the observer receives a result, since only
                // setObservers hides it again.
                pgsBar?.setVisibility(View.VISIBLE)
                loginViewModel.login(this, userName.text.toString(), password.text.toString())
            }
        }
    }

    private fun setObservers() {
        loginViewModel.shouldLogin().observe(this) { b ->
            if (b) {
                pgsBar?.setVisibility(View.GONE)
                // Finishing before starting OtpActivity keeps this form off the back stack, so
                // back from the OTP screen does not return here.
                finish()
                val intent = Intent(this@LoginActivity, OtpActivity::class.java)
                startActivity(intent)
            } else {
                pgsBar?.setVisibility(View.GONE)
                // On failure the activity stays open with the entered values, so the user can
                // correct them and press login again.
                Utility.showAlert(this, "Incorrect user name or password, Please enter correct credentials.")
            }
        }
    }
}
