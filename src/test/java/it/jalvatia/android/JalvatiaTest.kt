package it.jalvatia.android

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** What the newer program's tests share: the server, the step shown, the texts on screen. */
abstract class JalvatiaTest : AppTest() {

    protected val server: StubServer by lazy { Hosting.startServer() }

    /** The view of the fragment the first screen shows now. */
    protected fun AppCompatActivity.step(): View =
        supportFragmentManager.findFragmentById(R.id.container_fragment)!!.requireView()

    protected fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        Hosting.settle()
    }

    /** Settles until the condition holds (the server answers on other threads), at most 10 s. */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Hosting.settle()
    }

    /** Every text the view tree shows, in order. */
    protected fun View.texts(): List<String> = when (this) {
        is android.widget.TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotEmpty() && isShown })
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    protected fun Activity.texts(): List<String> = window.decorView.texts()

    protected fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
