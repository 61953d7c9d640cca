/*
 * Loads a patient's details and medicine history through the shared repository and reports results
 * through LiveData for a screen to observe. getpatientData stores the patient's id, refer number
 * and name, then posts true or false to one flag, and onError posts false to that same flag.
 * getPatientMedicalRecord posts the medicine list only on success. Both read the auth key saved
 * under "key", and both run their network call on the IO dispatcher.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.BaseResponse
import `in`.gov.mivivik.ashadhara.webservice.MedicineDetailsResponse
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineRequestDTO
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineResponseDTO
import `in`.gov.mivivik.ashadhara.webservice.PatientRequestDTO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PatientDetailViewModel: BaseViewModel() {

    /**
     * Internal rather than private, so other code in the module can post to this flag directly as
     * well as reach it through shouldGetPatientData.
     */
    internal val _shouldGetPatientData = MutableLiveData<Boolean>()
    private val _patientMedicineDetails = MutableLiveData<ArrayList<PatientMedicineResponseDTO>>()

    fun patientMedicineDetails(): MutableLiveData<ArrayList<PatientMedicineResponseDTO>> =
        _patientMedicineDetails

    fun shouldGetPatientData(): MutableLiveData<Boolean> =
        _shouldGetPatientData

     fun getpatientData(context: Context,patientId: String) {

        // A fresh scope for each call, not viewModelScope, so it is not tied to the ViewModel's
        // lifecycle. It runs off the main thread, where setValue is not allowed, which is why the
        // code below uses postValue.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val authKey = Utility.getStringFromPreference(context, "key")
            val patientDetailRequest = PatientRequestDTO(
                patientId = patientId,
                key = authKey.toString(),
                userType = Utility.currentUserType.toString()
            )

            val patientDetailResponse: BaseResponse? =
                repository.getPatientDetail(patientDetailRequest)
            if (patientDetailResponse != null) {
                when {
                    // Only an exact, case-sensitive "success" counts, and any other message posts
                    // false. If data is null, toString stores the text "null" in each preference
                    // below.
                    patientDetailResponse.message.equals("success") -> {
                        Utility.saveStringToPreference(
                            context,
                            "patientId",
                            patientDetailResponse.data?.id.toString()
                        )
                        Utility.saveStringToPreference(
                            context,
                            "patientReferNo",
                            patientDetailResponse.data?.referNo.toString()
                        )
                        Utility.patientRefNumber = patientDetailResponse.data?.referNo.toString()
                        Utility.saveStringToPreference(
                            context,
                            "patientName",
                            patientDetailResponse.data?.name.toString()
                        )
                        _shouldGetPatientData.postValue(true)
                    }
                    else -> {
                        _shouldGetPatientData.postValue(false)
                    }
                }
            } else {
                _shouldGetPatientData.postValue(false)
            }
        }
    }

    override fun onError(message: String) {
        _shouldGetPatientData.postValue(false)
    }

    fun getPatientMedicalRecord(context: Context,patientRefNum:String, userType: Int) {
        val authKey: String? = Utility.getStringFromPreference(context, "key")
        // If no key is stored, the !! throws on the caller's thread before the coroutine starts,
        // so exceptionHandler does not see that exception.
        var patientMedicineDetailsRequest =
            PatientMedicineRequestDTO(authKey!!,userType, patientRefNum)
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val patientMedicineDetailsResponse: MedicineDetailsResponse =
                repository.getPatientMedicalRecord(patientMedicineDetailsRequest)
            // On any other message nothing is posted, so observers keep whatever list they last
            // received.
            if(patientMedicineDetailsResponse.message.equals("success")){
                _patientMedicineDetails.postValue(patientMedicineDetailsResponse.data!!)
            }
        }
    }
}
