package com.zalredex.oddnext

import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalredex.oddnext.main.LoadingSpinnerFragment
import com.zalredex.oddnext.main.MainActivity
import contentserver.ContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Paths
import java.time.Duration

/**
 * The app's start. Android's host here is Robolectric: this runs the content server stand-in on
 * this machine, launches MainActivity inside OddNext against it, waits until the home view has
 * loaded and prints what the screen shows. Run it with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = ContentServer(Paths.get("stubs/content-server"),
                Uri.parse(app.getString(io.lanlerix.device.R.string.odd_base_url)).port,
                app.getString(io.lanlerix.device.R.string.odd_access_token))
        server.start()
        try {
            // As on a device, the window is laid out before the splash's request can be answered.
            val activity = Robolectric.buildActivity(MainActivity::class.java)
                    .create().start().postCreate(null).visible().resume().topActivityResumed(true).get()
            var list: RecyclerView? = null
            for (i in 0 until 2000) {
                list = activity.findViewById(R.id.main_fragment_recycler)
                if (list != null && list.childCount > 0 && activity.supportFragmentManager.fragments.none { it is LoadingSpinnerFragment }) break
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
            val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
            println("Toolbar: ${activity.supportActionBar?.title}")
            println("Drawer: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title })
            for (i in 0 until (list?.childCount ?: 0)) {
                println("Row ${i + 1}: " + shownTexts(list!!.getChildAt(i)).joinToString(" | "))
            }
        } finally {
            server.stop()
        }
    }

    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
