/*
 * Holds app-wide state and helpers: fixed option lists, two mutable session values, string storage
 * in one private SharedPreferences file, and alert dialogs. showLogoutAlert ties them together by
 * clearing the preference file and resetting the session values before ending the process.
 */
package `in`.gov.mivivik.ashadhara

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler

object Utility {

    val conceptionTypeArray = arrayOf("Stat", "In Hand")

    /**
     * These are shared, mutable values read and written across screens, and showLogoutAlert sets
     * them back to 1 and an empty string.
     */
    var currentUserType = 1
    var patientRefNumber = ""

    /**
     * Order matters here, because PatientMedicineDetailsAdapter maps a stored medicine id n to
     * entry n - 1, so inserting or reordering entries changes what existing records display.
     */
    val medicineArray = arrayOf("Ing FACTOR IX - 600 IU", "Ing FACTOR VII-- 1 MG",
        "Ing FACTOR VIII- 250-400 IU 10ML",
        "Ing FACTOR VIII-  250 IU (WITH VON WILLIBRAND FACTOR)",
        "Ing Anti Inhibitor Coagulant Complex", "Ing Emisizumab 30 mg",
        "Ing Emisizumab 60 mg", "Ing Emisizumab 90 mg", "Ing Emisizumab 150 mg",
        "Ing Recombinant factor 8 250 IU", "Ing Recombinant factor 8 500 IU",
        "Ing Recombinant factor 8 1000 IU", "Ing Recombinant factor 8 1500 IU");

    val bleedTypeArray = arrayOf("Joint", "Superficial muscle", "Iliopsoas and deep muscle",
        "CNS/Head", "Throat and Neck", "Gastrointestinal", "Renal", "Deep lacernation",
        "Surgery (major)", "Surgery (minor)", "Others")

    val ratingArray = arrayOf("Excellent", "Good", "Moderate", "None")
    val inHandArray = arrayOf("Yes", "No", "Not Applicable")

    fun saveStringToPreference(context: Context, key: String, value: String) {
        val sharedPref = getPreference(context)
        // commit writes synchronously, so the value is stored by the time this returns.
        sharedPref.edit().putString(key, value).commit()
    }

    fun getStringFromPreference(context: Context, key: String): String? {
        val sharedPref = getPreference(context)
        // Returns an empty string, not null, when the key has never been saved or after a logout
        // has cleared the file.
        return sharedPref.getString(key, "")
    }

    /**
     * All reads, writes and the logout clear go through the one file named by preference_file_key,
     * opened in private mode.
     */
    private fun getPreference(context: Context): SharedPreferences {
        val sharedPref = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
        return sharedPref
    }

    fun showAlert(context: Context, message: String) {
        val builder1 = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        builder1.setMessage(message)
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id -> dialog.cancel() }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Unlike showAlert, this dialog is returned unshown, so the caller must call show on it.
     */
    fun showLogoutAlert(context: Activity, message: String): AlertDialog {
        val builder1 = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        builder1.setMessage(message)
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            dialog.cancel()
            clearPreferences(context)
            // Handler() binds to the calling thread's looper. After 200 ms it resets the session
            // values and finishes the activity if it is a PatientActivity, MedicineHistoryActivity
            // or HomeActivity, and then System.exit(0) ends the whole process.
            Handler().postDelayed({

                currentUserType = 1
                patientRefNumber = ""
                if (context is PatientActivity) {
                    context.finish()
                }

                if (context is MedicineHistoryActivity) {
                    context.finish()
                }

                if (context is HomeActivity) {
                    context.finish()
                }
                System.exit(0)
            }, 200)
        }
        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id -> dialog.cancel() }
        val alert11 = builder1.create()
        return alert11
    }


    private fun clearPreferences(context: Context) {
        val sharedPref = getPreference(context)
        val editor = sharedPref.edit()
        editor.clear()
        editor.apply()

    }

}
