/*
 * Sends staff or patient login requests, each on its own IO coroutine with the base exception
 * handler. shouldLogin reports true only when the reply message is exactly "OTP sent
 * successfully". Staff login sends type 1 and saves the username to preferences. Patient login
 * sends type 2 with the reference number and stores it in Utility.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.LoginRequestDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {

    private val _shouldLogin = MutableLiveData<Boolean>()

    fun shouldLogin(): MutableLiveData<Boolean> {
        return _shouldLogin
    }

    /**
     * The value is reset to "1" or "2" on the background thread once any reply arrives, whether or
     * not the login succeeded.
     */
    var currentUserType = "1";

    fun login(context: Context, userName: String, password: String) {
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val loginRequestDTO = LoginRequestDTO(userName, password, 1, "")
            val response =
                repository.login(loginRequestDTO)

            currentUserType = "1"

            if (response != null && response.message == "OTP sent successfully") {
                _shouldLogin.postValue(true)

                Utility.saveStringToPreference(context, "username", userName)
            } else
                _shouldLogin.postValue(false)


        }
    }

    fun patientLogin(patientRefNo: String) {
        val patientLoginRequest = LoginRequestDTO("", "", 2, patientRefNo)
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response = repository.patientLogin(patientLoginRequest)

            currentUserType = "2"

            if (response != null && response.message == "OTP sent successfully") {
                // The reference number is set before true is posted, so observers reacting to
                // success can already read it.
                Utility.patientRefNumber = patientRefNo
                _shouldLogin.postValue(true)

            } else
                _shouldLogin.postValue(false)
        }

    }

    /**
     * Exceptions from either login path end here as a plain false.
     */
    override fun onError(message: String) {
        _shouldLogin.postValue(false)

    }
}
