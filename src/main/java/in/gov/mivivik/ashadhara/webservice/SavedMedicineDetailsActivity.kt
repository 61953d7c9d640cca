/*
 * Lists saved medicine entries and opens a feedback screen for the tapped one. The view model is
 * asked for the details, its observed list fills the adapter, and the click handler reads that
 * adapter list by position to pick the entry's id.
 */
package `in`.gov.mivivik.ashadhara.webservice

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.mivivik.ashadhara.FeedbackActivity
import `in`.gov.mivivik.ashadhara.R
import `in`.gov.mivivik.ashadhara.adapter.SavedMedicineDetailsAdapter
import `in`.gov.mivivik.ashadhara.viewmodel.FeedbackViewModel

class SavedMedicineDetailsActivity : AppCompatActivity() {
    private val feedbackViewModel: FeedbackViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_medicine_details)
        val savedMedicineListView = findViewById<ListView>(R.id.savedMedicineListView)
        val adapter = SavedMedicineDetailsAdapter(this)
        savedMedicineListView.adapter = adapter

        // Fetches with the literal argument 1, and the result comes back through the observer set
        // up below.
        feedbackViewModel.getSavedMedicineDetails(this, 1)

        savedMedicineListView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, FeedbackActivity::class.java)
            // The position indexes the adapter's own list, so it must match the rows the adapter
            // shows.
            feedbackViewModel.currentId = adapter.medicineDetails[position].id
            intent.putExtra("id", feedbackViewModel.currentId)
            startActivity(intent)
        }

        setObservers(adapter)
    }

    private fun setObservers(adapter: SavedMedicineDetailsAdapter) {
        feedbackViewModel.medicineDetails().observe(this) {
            // An empty result leaves the adapter's current list in place and only shows a toast.
            if (it.isNotEmpty())
                adapter.setMedicineDetailsList(it)
            else
                Toast.makeText(this, "No data found", Toast.LENGTH_LONG).show()
        }
    }
}
