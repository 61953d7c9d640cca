/*
 * Changes the password using the key saved in preferences, sending the request on an IO coroutine
 * and posting true or false to a single LiveData flag.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.PasswordChangeRequestDTO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasswordViewModel : BaseViewModel() {
    private val _success = MutableLiveData<Boolean>()

    fun isSuccess(): MutableLiveData<Boolean> {
        return _success
    }

    fun changePassword(
        context: Context,
        userType: Int,
        oldPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        // The !! throws on the caller's thread if no key has been saved, before any coroutine is
        // launched.
        val request = PasswordChangeRequestDTO(
            userType,
            Utility.getStringFromPreference(context, "key")!!, oldPassword, newPassword, confirmPassword
        )

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val response = repository.changePassword(request)
            // The comparison ignores case, so "password changed" also passes; a null message makes
            // equals return false.
            if (response?.message.equals("Password changed", ignoreCase = true) ) {
                _success.postValue(true)

            } else {
                _success.postValue(false)
            }
        }
    }

    /**
     * Errors are reported through the same flag as a rejected change, so observers see both only
     * as false.
     */
    override fun onError(message:String) {
        _success.postValue(false)
    }
}
