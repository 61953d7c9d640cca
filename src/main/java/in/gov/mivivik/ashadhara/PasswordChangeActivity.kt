/*
 * Collects the old, new and confirmation passwords, checks that none is blank, and passes them to
 * PasswordViewModel.changePassword. The result comes back through the LiveData from isSuccess,
 * which onCreate observes before it wires the submit button. A true result shows a toast and
 * closes the screen. A false result shows a failure toast and leaves the fields filled so the user
 * can try again.
 */
package `in`.gov.mivivik.ashadhara

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.viewmodel.PasswordViewModel

class PasswordChangeActivity : AppCompatActivity() {

    private val passwordChangeViewModel: PasswordViewModel by viewModels()

    lateinit var oldPwdET: EditText
    lateinit var newPwdET: EditText
    lateinit var confirmPwdET: EditText
    lateinit var submitBtn: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_change)

        oldPwdET = findViewById(R.id.old_pw_et)
        newPwdET = findViewById(R.id.new_pw_et)
        confirmPwdET = findViewById(R.id.confirm_pw_et)
        submitBtn = findViewById(R.id.sumit_btn)

        passwordChangeViewModel.isSuccess().observe(this){
            if(it){
                Toast.makeText(this, "Password change successful", Toast.LENGTH_LONG).show()
                finish()
            } else{
                Toast.makeText(this, "Password change failed", Toast.LENGTH_LONG).show()
            }
        }

        // The checks run in field order and stop at the first blank field, so only that field gets
        // an error. A field holding only spaces counts as blank because of trim.
        submitBtn.setOnClickListener {
            val oldPswrd = oldPwdET.text.toString().trim()
            if(oldPswrd.isNullOrEmpty())
                oldPwdET.error = "Enter Old Password"
            else if(newPwdET.text.toString().trim().isNullOrEmpty())
                newPwdET.error = "Enter New Password"
            else if(confirmPwdET.text.toString().trim().isNullOrEmpty())
                confirmPwdET.error = "Confirm New Password"
            else {
                // Errors left from earlier taps are cleared only once all three fields are filled.
                oldPwdET.error = null
                newPwdET.error = null
                confirmPwdET.error =null
                // The raw text, not the trimmed copy, is sent, so any surrounding spaces reach the
                // view model.
                passwordChangeViewModel.changePassword(
                    this,
                    1,
                    oldPwdET.text.toString(),
                    newPwdET.text.toString(),
                    confirmPwdET.text.toString()
                )
            }
        }

    }
}
