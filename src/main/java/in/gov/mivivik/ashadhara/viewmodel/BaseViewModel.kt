/*
 * Gives each subclass a shared Repository, an errorMessage LiveData and a coroutine exception
 * handler. Subclasses add exceptionHandler to each coroutine they launch, so an uncaught exception
 * goes first to their onError and then to errorMessage.
 */
package `in`.gov.mivivik.ashadhara.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import `in`.gov.mivivik.ashadhara.webservice.Repository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel() {

    var repository: Repository = Repository()

    val errorMessage = MutableLiveData<String>()

    abstract fun onError(message: String)

    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The subclass hook gets a prefixed message, while errorMessage gets only the raw
            // localized text.
            onError("Exception handled: ${exception.localizedMessage}")
            errorMessage.postValue(exception.localizedMessage)

        }
    }
}
