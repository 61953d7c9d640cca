/*
 * Shows a menu whose four buttons each lead elsewhere. Three of them start another activity and
 * finish this one, and the logout button only raises a confirmation alert.
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.webservice.SavedMedicineDetailsActivity

class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val medicineDetailsBtn = findViewById<Button>(R.id.btn_medicine_details)
        val feedbackBtn = findViewById<Button>(R.id.btn_feedback)
        val logoutBtn = findViewById<Button>(R.id.btn_logout)
        val pwdBtn = findViewById<Button>(R.id.btn_pwd)

        medicineDetailsBtn.setOnClickListener{
            val intent = Intent(this, PatientActivity::class.java)
            startActivity(intent)
            // finish() takes this menu off the back stack, so pressing back in the next screen
            // does not return here; the other two navigation buttons do the same.
            finish()
        }

        feedbackBtn.setOnClickListener{
            val intent = Intent(this, SavedMedicineDetailsActivity::class.java)
            startActivity(intent)
            finish()
        }

        logoutBtn.setOnClickListener{
            // Logout does not leave this screen: the alert built by Utility.showLogoutAlert gets
            // its title here and is shown, and nothing else runs in this listener.
            val logoutAlert = Utility.showLogoutAlert(this, "Do you want to logout?")
            logoutAlert.setTitle("Logout")
            logoutAlert.show()
        }

        pwdBtn.setOnClickListener{
            val intent = Intent(this, PasswordChangeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
