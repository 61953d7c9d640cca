/*
 * Collects one medicine entry for the patient whose reference number and name are read from
 * preferences, and hands it to SaveMedicineViewModel. Three dropdowns turn a picked item into a
 * 1-based id held in fields on the activity, while text watchers flag empty vials, empty bleed
 * location and weights over 120 as the user types. The save button's click runs
 * handleMedicineDetailsClick, which checks the fields in a fixed order and only then shows the
 * progress bar, disables the button and asks the view model to save. The LiveData observer set up
 * in setObservers receives the result, hides the progress bar, re-enables the button and, on
 * success, moves on to PatientActivity.
 */
package `in`.gov.mivivik.ashadhara

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import `in`.gov.mivivik.ashadhara.viewmodel.SaveMedicineViewModel

class MedicineDetailsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before its click listener is set; disabled while a save is pending and
     * re-enabled by the observer.
     */
    private lateinit var saveButton: Button;
    private val saveMedicineViewModel: SaveMedicineViewModel by viewModels();
    private var pgsBar: ProgressBar? = null
    /**
     * Stays -1 until an item is picked from the dropdown. Save refuses text that is not the picked
     * item, so a typed or edited name is never sent under this id.
     */
    private var medicineId: Number = -1;
    /**
     * Set the same way as medicineId, from Utility.bleedTypeArray, and checked against the
     * dropdown's text on save.
     */
    private var bleedTypeId: Number = -1
    /**
     * Never checked on save and sent as a string, so "-1" goes to the view model when no
     * conception type was picked.
     */
    private var conceptionTypeId: Number = -1
    /**
     * The weight on screen, 0 when the field is empty. Save refuses one over 120.
     */
    var patientWeight: Number = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine_details)
        val patientId: TextView = findViewById(R.id.txt_patientId)
        val patientName: TextView = findViewById(R.id.txt_patient_name)
        val vialsNumber: EditText = findViewById(R.id.et_vials)
        saveButton = findViewById(R.id.btn_save)
        val locationOfBleed: EditText = findViewById(R.id.et_bleed_location)
        val weightET: EditText = findViewById(R.id.et_weight)
        pgsBar = findViewById(R.id.pBar)

        val patientIdText: String? =
            Utility.getStringFromPreference(this, "patientReferNo")
        val patientNameText: String? =
            Utility.getStringFromPreference(this, "patientName")
        val atcv: AutoCompleteTextView = findViewById(R.id.select_medicine)
        val conceptionType: AutoCompleteTextView = findViewById(R.id.select_conception_type)
        val typeOfBleed: AutoCompleteTextView = findViewById(R.id.bleed_dropdown)
        val remarks: EditText = findViewById(R.id.et_remarks)
        // Concatenating with an empty string turns a missing preference into the text "null".
        patientId.setText("" + patientIdText)
        patientName.setText("" + patientNameText)
        // Registered before any click handler exists, so a save result can never arrive
        // unobserved.
        setObservers()

        val adapter = ArrayAdapter(
            this,
            android.R.layout.select_dialog_item,
            Utility.medicineArray
        )

        // Suggestions appear after one typed character.
        atcv.setThreshold(1);


        atcv.setAdapter(adapter);

        // To show medicine list when touch the AutoCompleteTextView
        atcv.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                atcv.showDropDown()
            }
            // Returning false leaves the touch to the view's own handling, so focus and cursor
            // still work after the list opens.
            false
        })

        // The id comes from looking up the chosen text in the full array, not from position, which
        // can refer to a filtered list; for example, picking the third entry of
        // Utility.medicineArray gives index 2 and id 3.
        atcv.setOnItemClickListener { parent, _, position, id ->
            medicineId =
                Utility.medicineArray.indexOf(atcv.getText()
                    .toString()) + 1
        }

        val conceptionTypeAdapter = ArrayAdapter(
            this,
            android.R.layout.select_dialog_item,
            Utility.conceptionTypeArray
        )
        conceptionType.setThreshold(1);
        conceptionType.setAdapter(conceptionTypeAdapter);

        // To show conception type list when touch the AutoCompleteTextView
        conceptionType.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                conceptionType.showDropDown()
            }
            false
        })

        conceptionType.setOnItemClickListener { parent, _, position, id ->
            conceptionTypeId =
                Utility.conceptionTypeArray.indexOf(conceptionType.getText()
                    .toString()) + 1
        }

        val bleedAdapter = ArrayAdapter(
            this,
            android.R.layout.select_dialog_item,
            Utility.bleedTypeArray
        )
        typeOfBleed.setThreshold(1);
        typeOfBleed.setAdapter(bleedAdapter);

        // To show bleed type list when touch the AutoCompleteTextView
        typeOfBleed.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                typeOfBleed.showDropDown()
            }
            false
        })

        typeOfBleed.setOnItemClickListener { parent, _, position, id ->
            bleedTypeId =
                Utility.bleedTypeArray.indexOf(typeOfBleed.getText()
                    .toString()) + 1
        }

        // Only shows or clears the error hint; handleMedicineDetailsClick checks the field again
        // before saving.
        vialsNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                val strNumOfVial: String = vialsNumber.getText().toString()
                if (strNumOfVial.length <= 0) {
                    vialsNumber.setError("Enter no of vials")
                } else {
                    vialsNumber.setError(null)
                }
            }
        })

        locationOfBleed.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                val strLocation: String = locationOfBleed.getText().toString()
                if (strLocation.length <= 0) {
                    locationOfBleed.setError("Enter location of bleed")
                } else {
                    locationOfBleed.setError(null)
                }
            }
        })

        weightET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Keeps the weight on screen. A value over 120 also shows an error, and clearing the
            // field sets it back to 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                patientWeight = if (s != null && s.length > 0) Integer.parseInt(s.toString()) else 0
                // Validate the weight limit
                if (patientWeight.toInt() > 120) {

                    weightET.setError("Max weight is 120 Kg")

                } else {
                    weightET.setError(null);

                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        // The three EditTexts are wrapped in Ref.ObjectRef and handed to the listener, which
        // passes them to handleMedicineDetailsClick along with the click's view.
        saveButton.setOnClickListener(
            MedicineDetailsClickListener(
                Ref.ObjectRef<EditText>().also { it.element = vialsNumber },
                Ref.ObjectRef<EditText>().also { it.element = locationOfBleed },
                atcv,
                this,
                typeOfBleed,
                Ref.ObjectRef<EditText>().also { it.element = remarks }
            )
        )
    }

    companion object {
        /**
         * The save button's click, forwarded by MedicineDetailsClickListener with the vials and
         * bleed-location fields, the medicine dropdown, the activity, the bleed-type dropdown and
         * the remarks field.
         */
        @JvmStatic
        fun handleMedicineDetailsClick(
            refVials: Ref.ObjectRef<*>,
            refLocation: Ref.ObjectRef<*>,
            atcv: AutoCompleteTextView,
            activity: MedicineDetailsActivity,
            typeOfBleed: AutoCompleteTextView,
            refRemarks: Ref.ObjectRef<*>,
            view: View
        ) {
            // Each wrapped element must be an EditText, or the cast throws.
            val vialsNumber = refVials.element as EditText
            val locationOfBleed = refLocation.element as EditText
            val remarks = refRemarks.element as EditText
            // Running inside the activity gives this static handler its private fields, its view
            // model and its views.
            with(activity) {
                val strNumOfVial: String = vialsNumber.getText().toString()
                // Only the first failing check is reported, in this order: vials, bleed location,
                // medicine, bleed type, weight.
                if (strNumOfVial.length <= 0) {
                    vialsNumber.setError("Enter no of vials")
                } else if (locationOfBleed.getText().toString().length <= 0) {
                    locationOfBleed.setError("Enter location of bleed")
                } else if (atcv.text.toString() != Utility.medicineArray.getOrNull(medicineId.toInt() - 1)) {
                    Utility.showAlert(this, "Please select name of medicine");
                } else if (typeOfBleed.text.toString() != Utility.bleedTypeArray.getOrNull(bleedTypeId.toInt() - 1)) {
                    Utility.showAlert(this, "Please select type of bleed");
                } else if (patientWeight.toInt() > 120) {
                    Utility.showAlert(this, "Max weight is 120 Kg");
                } else {
                    // Progress stays visible and the button stays disabled until the observer
                    // receives a result, which prevents a second save from being sent meanwhile.
                    pgsBar?.visibility = View.VISIBLE
                    saveButton.isEnabled = false;


                    // Empty remarks are sent as an empty string.
                    var rmk: String = "";
                    if (remarks.text.toString().length > 0) {
                        rmk = remarks.text.toString();
                    }
                    // The vials count is parsed from the same text checked above; medicine and
                    // bleed ids are sent as numbers, conception type as text.
                    saveMedicineViewModel.setpatientMedicineData(
                        this,
                        medicineId,
                        strNumOfVial.toInt(),
                        locationOfBleed.text.toString(),
                        bleedTypeId,
                        conceptionTypeId.toString(),
                        patientWeight,
                        rmk
                    )
                }
            }
        }
    }

    private fun setObservers() {
        // Receives the save outcome; true counts as saved and false gets the generic alert.
        saveMedicineViewModel.shouldGetPatientMedicineData().observe(
            this, Observer {
                if (it) {
                    pgsBar?.visibility = View.GONE
                    Toast.makeText(this, "Medicine details saved.", Toast.LENGTH_SHORT).show()

                    // The activity closes first, then PatientActivity is started from its
                    // still-usable context.
                    finish();
                    //redirect to next page
                    val intent = Intent(this, PatientActivity::class.java)
                    startActivity(intent)
                } else {
                    pgsBar?.visibility = View.GONE
                    Utility.showAlert(this, "Please enter valid details.")
                }
                // Runs after either outcome, so a failed save can be retried.
                saveButton.isEnabled = true;
            }
        )
    }
}
