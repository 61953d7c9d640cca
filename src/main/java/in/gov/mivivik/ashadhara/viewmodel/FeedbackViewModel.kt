/*
 * Loads a page of saved medicine records and submits feedback. Each runs on a new IO coroutine
 * carrying the base exception handler, and results reach observers through the two LiveData. A
 * non-success reply or a thrown exception posts an empty list or false, so observers get a value
 * in every outcome.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.FeedbackRequestDTO
import `in`.gov.mivivik.ashadhara.webservice.SaveMedicineRequestDTO
import `in`.gov.mivivik.ashadhara.webservice.SavedMedicineResponseDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackViewModel : BaseViewModel() {

    val _medicineDetails = MutableLiveData<ArrayList<SavedMedicineResponseDTO>>()

    val _feedback = MutableLiveData<Boolean>()

    var currentId: Long = 0

    fun medicineDetails(): MutableLiveData<ArrayList<SavedMedicineResponseDTO>> {
        return _medicineDetails
    }

    fun feedback(): MutableLiveData<Boolean> {
        return _feedback
    }

    fun getSavedMedicineDetails(context: Context, page: Int) {
        // The !! throws before any request is built if no "key" preference is stored.
        var uniqueKey = Utility.getStringFromPreference(context, "key")!!
        var userType = Utility.currentUserType;
        val request = SaveMedicineRequestDTO(
            uniqueKey,
            userType,
            page
        )
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response =
                repository.getSavedMedicineDetails(request)

            // This is an exact, case-sensitive match on "success", unlike the case-insensitive
            // check in saveFeedBack.
            if (response.message == "success" && response.data != null) {
                _medicineDetails.postValue(response.data)
            } else {
                // ArrayList(1) is empty and only has capacity 1, so a failure reaches observers as
                // zero records.
                _medicineDetails.postValue(ArrayList(1))
            }
        }
    }

    fun saveFeedBack(feedBack: FeedbackRequestDTO) {
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response =
                repository.saveFeedBack(feedBack)

            // With a null response the receiver is null, and equals then returns false, so false
            // is posted.
            if (response?.message.equals("success", ignoreCase = true)) {
                _feedback.postValue(true)
            } else
                _feedback.postValue(false)


        }
    }

    /**
     * Both LiveData are reset, so an exception in either request also pushes a failure value to
     * the other one's observers.
     */
    override fun onError(message: String) {
        _medicineDetails.postValue(ArrayList(1))
        _feedback.postValue(false)
    }
}
