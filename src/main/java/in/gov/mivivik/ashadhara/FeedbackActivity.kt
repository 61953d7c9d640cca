/*
 * Collects a feedback record about a bleed and a hospital visit, checks that the required fields
 * are filled, and sends it through a view model. onCreate finds the views, attaches the date and
 * time pickers and the two dropdowns, and wires the save button. The dropdown listeners fill the
 * rating and inHandDose fields, and the save handler reads them. The result comes back through a
 * LiveData observer. On success the screen closes; on failure it stays open.
 */
package `in`.gov.mivivik.ashadhara

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View.OnTouchListener
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.Utility.getStringFromPreference
import `in`.gov.mivivik.ashadhara.Utility.inHandArray
import `in`.gov.mivivik.ashadhara.Utility.ratingArray
import `in`.gov.mivivik.ashadhara.viewmodel.FeedbackViewModel
import `in`.gov.mivivik.ashadhara.views.RatingInfoDialog
import `in`.gov.mivivik.ashadhara.webservice.FeedbackRequestDTO
import java.util.Calendar

class FeedbackActivity : AppCompatActivity() {


    /**
     * The views are assigned in onCreate before any listener that reads them is attached, so no
     * lateinit access happens before setup.
     */
    lateinit var inHandET: AutoCompleteTextView
    lateinit var vialsET: TextView
    lateinit var dateOfBleedET: TextView
    lateinit var timeOfBleedET: TextView
    lateinit var dateOfHospET: TextView
    lateinit var timeOfHospET: TextView
    lateinit var remarksET: TextView
    lateinit var ratingET: AutoCompleteTextView
    lateinit var ratingTxt: TextView
    lateinit var saveButton: Button
    /**
     * Assigned inside showDateOfBleedPicker and showDateOfHospitalizationPicker, after the click
     * listener that passes it on. This works because the click lambda reads the field only when
     * tapped, and by then it is set.
     */
    lateinit var mDateListener: OnDateSetListener
    lateinit var mDateListener2: OnDateSetListener
    /**
     * Empty means no rating has been picked from the dropdown yet. Save refuses to go on while it
     * is empty.
     */
    var rating: String = ""
    /**
     * Built on the first tap of the rating label and reused afterwards.
     */
    var ratingInfoDialog: RatingInfoDialog? = null
    /**
     * Sent as medDetailsId. It stays 0 when the launching intent carries no "id" long.
     */
    var id: Long = 0L
    /**
     * Set only by choosing a dropdown item, so typing text without picking an item leaves this
     * empty.
     */
    var inHandDose = ""
    private val feedbackViewModel by viewModels<FeedbackViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // The !! throws if the activity was started with no extras at all.
        id = intent.extras!!.getLong("id")
        dateOfBleedET = findViewById(R.id.date_et)
        timeOfBleedET = findViewById(R.id.time_of_bleed_et)
        dateOfHospET = findViewById(R.id.date_of_hospitalization_et)
        timeOfHospET = findViewById(R.id.time_of_hospitalization_et)
        ratingET = findViewById(R.id.rating_et)
        vialsET = findViewById(R.id.et_vials)
        inHandET = findViewById(R.id.inhand_et)
        remarksET = findViewById(R.id.et_remarks)
        ratingTxt = findViewById(R.id.rating_txt)
        saveButton = findViewById(R.id.btn_save)
        // Each helper only attaches click listeners, so calling them here shows no picker yet.
        showDateOfBleedPicker()
        showDateOfHospitalizationPicker()
        showBleedTimePicker()
        showHospTimePicker()
        ratingTxt.setOnClickListener {
            if (ratingInfoDialog == null) {
                ratingInfoDialog = RatingInfoDialog()
            }
            ratingInfoDialog?.show(supportFragmentManager, "rating")
        }
        val ratingAdapter = ArrayAdapter(this, android.R.layout.select_dialog_item, ratingArray)
        ratingET.threshold = 1
        ratingET.setAdapter(ratingAdapter)
        // Opens the full list on the first touch instead of waiting for typed text. Returning
        // false lets the field still handle the touch as usual, for example taking focus.
        ratingET.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                ratingET.showDropDown()
            }
            false
        })

        // The chosen text is copied into rating, and any earlier "Choose Rating" error is cleared.
        ratingET.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                ratingArray.indexOf(ratingET.text.toString())
                rating = ratingET.text.toString()
                ratingET.error = null
            }

        val inhandAdapter = ArrayAdapter(this, android.R.layout.select_dialog_item, inHandArray)
        inHandET.threshold = 1
        inHandET.setAdapter(inhandAdapter)
        inHandET.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                inHandET.showDropDown()
            }
            false
        })

        // Works like the rating dropdown, but stores the choice in inHandDose and clears the dose
        // error.
        inHandET.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                inHandArray.indexOf(inHandET.text.toString())
                inHandDose = inHandET.text.toString()
                inHandET.error = null
            }

        // The checks run in order, and the first empty field gets an error before the handler
        // returns. So each tap shows one error. Remarks are never checked and may be sent empty.
        saveButton.setOnClickListener {
            if (dateOfBleedET.text.isEmpty()) {
                dateOfBleedET.error = "Choose date"
                return@setOnClickListener
            }
            if (timeOfBleedET.text.isEmpty()) {
                timeOfBleedET.error = "Choose Time"
                return@setOnClickListener
            }
            if (dateOfHospET.text.isEmpty()) {
                dateOfHospET.error = "Choose date"
                return@setOnClickListener
            }
            if (timeOfHospET.text.isEmpty()) {
                timeOfHospET.error = "Choose Time"
                return@setOnClickListener
            }
            if (rating.isEmpty()) {
                ratingET.error = "Choose Rating"
                return@setOnClickListener
            }
            if (inHandDose.isEmpty()) {
                inHandET.error = "Choose dose"
                return@setOnClickListener
            }
            // The vials count is needed only when the dose answer is "yes", compared without
            // regard to case. For any other answer an empty vials field is sent as an empty
            // string.
            if (inHandDose.equals("yes", true)) {
                if (vialsET.text.isNullOrEmpty()) {
                    vialsET.error = "Enter Vials"
                    return@setOnClickListener

                }
            }
            // The !! throws if the stored "key" preference is missing.
            val userKey = getStringFromPreference(this, "key")!!
            val dateOfBleed = dateOfBleedET.text.toString()
            val timeOfBleed = timeOfBleedET.text.toString()
            val vials = vialsET.text.toString()
            val remarks = remarksET.text.toString()
            val dateOfHosp = dateOfHospET.text.toString()
            val timeOfHosp = timeOfHospET.text.toString()
            // The user type is always 1 from this screen. The record id comes from the launching
            // intent.
            val feedback = FeedbackRequestDTO(
                key = userKey,
                userType = 1,
                date = dateOfBleed,
                time = timeOfBleed,
                secondDoseTaken = inHandDose,
                noOfvialsTaken = vials,
                remarks = remarks,
                dateOfHospitalization = dateOfHosp,
                medDetailsId = id,
                feedback = rating,
                timeOfHospitalization = timeOfHosp

            )
            // The outcome comes back through the observer registered below, not from this call.
            feedbackViewModel.saveFeedBack(feedBack = feedback)
        }

        // Only afterTextChanged does work: it clears the "Enter Vials" error once the field holds
        // non-blank text.
        vialsET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim().isNotEmpty()) {
                    vialsET.error = null
                }
            }

        })

        // A true result shows "Feedback saved" and closes the activity. A false result shows
        // "Failed" and leaves the form filled so the user can save again. The observer is tied to
        // this activity's lifecycle.
        feedbackViewModel.feedback().observe(this){ res ->
            if (res){
                Toast.makeText(this, "Feedback saved",
                    Toast.LENGTH_LONG).show()
                finish()
            }else{
                Toast.makeText(this, "Failed",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Each tap opens a date picker that starts on today's date. The chosen date is written as
     * day-month-year without zero padding.
     */
    fun showDateOfBleedPicker() {
        dateOfBleedET.setOnClickListener {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // The Holo dialog theme, together with a transparent window background, sets how the
            // picker looks. The window!! throws if the dialog has no window.
            val dialog = DatePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateListener,
                year,
                month,
                day
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
        // DatePicker months start at zero, so one is added. For example, day 5 with month index 2
        // becomes "5-3-" followed by the year.
        mDateListener = OnDateSetListener { view, year, month, day ->
            val months = month + 1
            val date = "" + day + "-" + months + "-" + year
            dateOfBleedET.setText(date)
            dateOfBleedET.error = null
        }
    }

    /**
     * Same as the bleed date picker, but it fills the hospitalization date field through
     * mDateListener2.
     */
    fun showDateOfHospitalizationPicker() {
        dateOfHospET.setOnClickListener {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            val dialog = DatePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateListener2,
                year,
                month,
                day
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
        // Uses the same day-month-year format and the same zero-based month correction as the
        // bleed date.
        mDateListener2 = OnDateSetListener { view, year, month, day ->
            val months = month + 1
            val date = "" + day + "-" + months + "-" + year
            dateOfHospET.setText(date)
            dateOfHospET.error = null
        }
    }

    /**
     * Each tap builds a new listener and a new 24-hour time picker that starts at the current hour
     * and minute.
     */
    fun showBleedTimePicker() {
        timeOfBleedET.setOnClickListener {
            var hourString = ""
            var minuteOfDay = ""
            val myCalender = Calendar.getInstance()
            val hour = myCalender[Calendar.HOUR_OF_DAY]
            val minute = myCalender[Calendar.MINUTE]
            val myTimeListener =
                OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    if (view.isShown) {
                        myCalender[Calendar.HOUR_OF_DAY] = hourOfDay
                        myCalender[Calendar.MINUTE] = minuteOfHour
                        // Hours and minutes below 10 get a leading zero, so hour 7 and minute 5
                        // become "07:05", while 14 and 30 stay "14:30".
                        hourString = if (hourOfDay < 10) "0" + hourOfDay else hourOfDay.toString()
                        minuteOfDay =
                            if (minuteOfHour < 10) "0" + minuteOfHour else minuteOfHour.toString()
                        timeOfBleedET.setText("$hourString:$minuteOfDay")
                        timeOfBleedET.error = null
                    }
                }
            // The final true argument selects the 24-hour view, which matches the zero-padded
            // HH:mm text written by the listener.
            val timepickerdialog = TimePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, myTimeListener, hour, minute,
                true
            )
            timepickerdialog.setTitle("Choose hour:")
            timepickerdialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            timepickerdialog.show()
        }
    }

    /**
     * Same as showBleedTimePicker, but it writes the zero-padded time into the hospitalization
     * time field and clears its error.
     */
    fun showHospTimePicker() {
        timeOfHospET.setOnClickListener {
            var hourString = ""
            var minuteOfDay = ""
            val myCalender = Calendar.getInstance()
            val hour = myCalender[Calendar.HOUR_OF_DAY]
            val minute = myCalender[Calendar.MINUTE]
            val myTimeListener =
                OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    if (view.isShown) {
                        myCalender[Calendar.HOUR_OF_DAY] = hourOfDay
                        myCalender[Calendar.MINUTE] = minuteOfHour
                        hourString = if (hourOfDay < 10) "0" + hourOfDay else hourOfDay.toString()
                        minuteOfDay =
                            if (minuteOfHour < 10) "0" + minuteOfHour else minuteOfHour.toString()
                        timeOfHospET.setText("$hourString:$minuteOfDay")
                        timeOfHospET.error = null
                    }
                }
            val timepickerdialog = TimePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, myTimeListener, hour, minute,
                true
            )
            timepickerdialog.setTitle("Choose hour:")
            timepickerdialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            timepickerdialog.show()
        }
    }
}
