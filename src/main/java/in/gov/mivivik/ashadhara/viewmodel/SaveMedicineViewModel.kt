/*
 * Sends one medicine entry for the current patient to the repository and posts true or false to a
 * single flag for observers, and onError posts false to the same flag. The patient id comes from
 * the "patientId" preference that PatientDetailViewModel.getpatientData saves, so that fetch
 * should succeed first.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineDetailsDTO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SaveMedicineViewModel: BaseViewModel() {

    internal val _shouldPatientMedicineData = MutableLiveData<Boolean>()

    fun shouldGetPatientMedicineData(): MutableLiveData<Boolean> =
        _shouldPatientMedicineData

    fun setpatientMedicineData(context: Context,medName:Number, noOfVials:Number, locOfBleed: String, typeOfBleed: Number, conceptionType:String, weight: Number, remarks: String) {

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val authKey = Utility.getStringFromPreference(context, "key")
            // If no patientId is stored, toString below sends the text "null" as the id.
            val patientId = Utility.getStringFromPreference(context, "patientId")
            val patientMedicineDetailRequest = PatientMedicineDetailsDTO(
                patientId = patientId.toString(),
                key = authKey.toString(),
                medName = medName,
                noOfVials = noOfVials,
                locOfBleed = locOfBleed,
                typeOfBleed = typeOfBleed,
                conceptionType = conceptionType,
                patientWeight = weight,
                remarks = remarks,
                userType = Utility.currentUserType.toString()
            )

            val medicineResponse = repository.saveMedicine(patientMedicineDetailRequest)

            // A null response and any message other than an exact "success" both post false.
            if(medicineResponse != null && medicineResponse.message.equals("success")){
                _shouldPatientMedicineData.postValue(true)
            }
            else{
                _shouldPatientMedicineData.postValue(false)
            }
        }
    }

    override fun onError(message: String) {
        _shouldPatientMedicineData.postValue(false)
    }
}
