/*
 * Handles the OTP steps for staff login, patient OTP requests, patient OTP checks and patient
 * login. Each step calls the inherited repository on an IO coroutine and posts the result to one
 * of three LiveData flags. The two login paths save the returned key and user type in preferences.
 * The two patient OTP calls read that key back, so one of the logins must have stored it first.
 * Success is decided only by an exact match on the server's message text.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.AuthRequestDTO
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineRequestDTO
import `in`.gov.mivivik.ashadhara.webservice.PatientOtpVerificationDTO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OtpViewModel : BaseViewModel() {

    private val _shouldGetOTPData = MutableLiveData<Boolean>()
    private val _patientOtpSent = MutableLiveData<Boolean>()
    /**
     * Both verifyPatientOtp and verifyPatientOtpForLogin post to this flag, so observers cannot
     * tell which call produced the result.
     */
    private val _patientOtpVerified = MutableLiveData<Boolean>()

    fun patientOtpSent(): MutableLiveData<Boolean> {
        return _patientOtpSent
    }

    fun shouldGetAuthData(): MutableLiveData<Boolean> {
        return _shouldGetOTPData
    }

    fun patientOtpVerified(): MutableLiveData<Boolean> {
        return _patientOtpVerified
    }

    fun getAuthData(context: Context, otpString: String, currentUserType: String) {

        // The work runs off the main thread, so results go through postValue rather than setValue.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

            val authDetail = AuthRequestDTO(otpString, currentUserType)
            val response = repository.getAuthData(authDetail)
            // The match is exact and case-sensitive, and a null response also counts as failure
            // and posts false.
            if (response?.message == "otp verification success") {
                Utility.saveStringToPreference(context, "key", response?.data?.key.toString())
                Utility.saveStringToPreference(context, "userType", currentUserType)
                // The menu value is stored only when it equals 1; otherwise any earlier saved
                // value is left as it was.
                if(response.menu == 1) {
                    Utility.saveStringToPreference(context, "menu", response.menu.toString())
                }
                _shouldGetOTPData.postValue(true)

            } else {
                _shouldGetOTPData.postValue(false)
            }
        }
    }

    fun requestPatientOtp(context: Context, patientRefNo: String) {
        // The !! is evaluated before the coroutine starts, so a missing stored key throws on the
        // caller's thread and bypasses exceptionHandler.
        val patientOtpRequest = PatientMedicineRequestDTO(
            Utility.getStringFromPreference(context, "key")!!,
            1,
            patientRefNo
        )

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response = repository.getPatientOtp(patientOtpRequest)
            // This method never posts false, so a failed request leaves the flag unchanged.
            if (response.message == "OTP sent successfully") {
                _patientOtpSent.postValue(true)
            }
        }
    }

    fun verifyPatientOtp(context: Context, otpString: String, userType: Int) {

        val patientOtpVerification = PatientOtpVerificationDTO(
            Utility.getStringFromPreference(context, "key")!!,
            userType,
            otpString
        )

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response = repository.verifyPatientOtp(patientOtpVerification)
            if (response.message == "otp verification success") {
                _patientOtpVerified.postValue(true)
            } else {
                _patientOtpVerified.postValue(false)
            }
        }
    }

    fun verifyPatientOtpForLogin(context: Context, otpString: String) {

        // The user type is fixed at "2" here, and the same value is saved as the user type on
        // success.
        val auth = AuthRequestDTO(otpString, "2")

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

            val response = repository.verifyPatientOtpForLogin(auth)
            if (response.message == "otp verification success") {
                Utility.saveStringToPreference(context, "key", response?.data?.key.toString())
                Utility.saveStringToPreference(context, "userType",  "2")
                _patientOtpVerified.postValue(true)

            } else {
                _patientOtpVerified.postValue(false)
            }
        }

    }

    /**
     * This resets the login and verification flags to false but leaves the OTP-sent flag as it
     * was.
     */
    override fun onError(message: String) {
        _shouldGetOTPData.postValue(false)
        _patientOtpVerified.postValue(false)

    }
}
