package `in`.gov.mivivik.ashadhara

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under its host, Robolectric: starts the backend stand-in of stubs/, launches
 * LandingActivity, as the launcher would, and prints what the screen shows. Run by the README's
 * start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        AppTest.backend.reset()
        println("== backend stand-in at " + System.getProperty("ashadhara.baseUrl"))
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        println("== " + activity.title)
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("[" + view.javaClass.simpleName + "] " + view.text.ifEmpty { view.hint ?: "" })
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
