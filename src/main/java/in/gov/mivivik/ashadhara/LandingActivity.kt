/*
 * Decides at launch where to send the user, based on values stored in preferences. A saved type-1
 * session goes to the patient screen or the home menu, depending on the stored menu flag. A saved
 * type-2 session goes to medicine history. Otherwise the two login buttons are wired up. Each
 * routing branch sets Utility.currentUserType before starting the next activity and then finishes
 * this one, so later screens can read the type and back does not return here.
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class LandingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)

        // Skip the login choice when a saved session exists for the stored user type
        if(Utility.getStringFromPreference(this@LandingActivity, "userType") == "1" &&
            Utility.getStringFromPreference(this@LandingActivity, "username") != "" &&
            Utility.getStringFromPreference(this@LandingActivity, "key") != "" &&
            Utility.getStringFromPreference(this@LandingActivity, "menu") != "1"){
            // First branch: userType "1" with username and key set, and menu anything other than
            // "1". For example, a stored menu of "0" opens PatientActivity directly.
            Utility.currentUserType = 1
            val intent = Intent(this@LandingActivity, PatientActivity::class.java)
            startActivity(intent)
            finish()
        }else if(Utility.getStringFromPreference(this@LandingActivity, "userType") == "1" &&
            Utility.getStringFromPreference(this@LandingActivity, "username") != "" &&
            Utility.getStringFromPreference(this@LandingActivity, "key") != "" &&
            Utility.getStringFromPreference(this@LandingActivity, "menu") == "1"){
            // The same stored login with menu equal to "1" opens the HomeActivity menu instead.
            Utility.currentUserType = 1
            val intent = Intent(this@LandingActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }else if(Utility.getStringFromPreference(this@LandingActivity, "userType") == "2" &&
            Utility.getStringFromPreference(this@LandingActivity, "key") != ""){
            // A type-2 session needs only userType "2" and a key; username and menu are not
            // checked here.
            Utility.currentUserType = 2
            val patientRefNumber = Utility.getStringFromPreference(this@LandingActivity, "patientRefNumber")
            // The !! throws if the stored patientRefNumber comes back null, so this branch relies
            // on that value being saved together with the key.
            Utility.patientRefNumber = patientRefNumber!!
            val intent = Intent(this@LandingActivity, MedicineHistoryActivity::class.java)
            startActivity(intent)
            finish()
        }else{
            // The buttons get listeners only when no saved session matched; in the routing
            // branches the layout is set but never used.
            val patientButton = findViewById<Button>(R.id.btn_patient_login)
            val institutionButton = findViewById<Button>(R.id.btn_institution_login)

            patientButton.setOnClickListener{
                val intent = Intent(this@LandingActivity, PatientLoginActivity::class.java)
                startActivity(intent)
                finish()
            }

            institutionButton.setOnClickListener{
                val intent = Intent(this@LandingActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
