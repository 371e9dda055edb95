/*
 * Base of the app-level tests. The companion starts a ContentServer on the port of the app's base
 * URL, with the app's token. Before each test the server's token and records are reset; a test
 * then launches MainActivity through Robolectric and drives it by advancing the main looper until
 * a condition holds. It reads the screen back as lists of visible texts.
 */
package com.zalredex.oddnext

import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.cast.framework.CastContext
import com.zalredex.oddnext.lib.events.NavigateVideoDetailView
import com.zalredex.oddnext.main.LoadingSpinnerFragment
import com.zalredex.oddnext.main.MainActivity
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment
import contentserver.ContentServer
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.service.OddRxBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import timber.log.Timber
import java.nio.file.Paths
import java.time.Duration

/**
 * Runs the app as the start does: MainActivity inside OddNext under Robolectric, against the
 * content server stand-in, which serves the sample catalog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
abstract class AppHarness {

    companion object {
        /**
         * The same resource that OddHttp sends as x-access-token, so requests pass until a test
         * changes server.token.
         */
        val token: String = RuntimeEnvironment.getApplication().getString(io.lanlerix.device.R.string.odd_access_token)
        /**
         * Started once, when the companion is first used; it serves the files under
         * stubs/content-server, and the app's requests reach it unchanged because the port comes
         * from odd_base_url.
         */
        val server = ContentServer(Paths.get("stubs/content-server"),
                Uri.parse(RuntimeEnvironment.getApplication().getString(io.lanlerix.device.R.string.odd_base_url)).port, token)
                .apply { start() }
    }

    /**
     * Set only by launch; stopApp checks it, so a test that never launches skips the activity
     * teardown.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun resetServer() {
        // Each test starts with the app's token and sees only its own events and requests.
        server.token = token
        server.events.clear()
        server.requests.clear()
    }

    @After
    fun stopApp() {
        // CastContext is shared across tests, so a session left open by one would carry its queue
        // into the next.
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager.endCurrentSession(true)
        // Walks the activity down through pause, stop and destroy in lifecycle order.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Removes every Timber tree, so the next test starts with none planted.
        Timber.uprootAll()
    }

    /**
     * As on a device, the window is laid out before the splash's request can be answered.
     */
    fun launch(): MainActivity {
        // topActivityResumed marks the activity as the resumed top one, as a device would after
        // resume.
        controller = Robolectric.buildActivity(MainActivity::class.java)
                .create().start().postCreate(null).visible().resume().topActivityResumed(true)
        return activity
    }

    fun launchHome(): MainActivity {
        launch()
        // Rows alone are not enough, because the spinner can still be attached over them.
        waitUntil("the home view") { (list(R.id.main_fragment_recycler)?.childCount ?: 0) > 0 && loaded() }
        return activity
    }

    /**
     * Lets the main thread run, with the host's clock following real time, until the condition
     * holds.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // A real-time limit of 20 seconds. The condition is checked before each step, so one that
        // already holds returns without idling.
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            // The sleep gives background threads, such as the request executor, real time, and
            // idleFor then runs the main-thread tasks due within the next 10 ms.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        // fail throws AssertionError, which ends the test.
        fail("Timed out waiting for $what")
    }

    /**
     * With the default zero duration it runs only the tasks already due.
     */
    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * Loaded means that no spinner fragment is attached anywhere in the manager.
     */
    fun loaded() = activity.supportFragmentManager.fragments.none { it is LoadingSpinnerFragment }

    /**
     * The fragment that the content frame shows, the loading spinner aside.
     */
    fun screen(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.id == R.id.empty_frame && it !is LoadingSpinnerFragment }

    /**
     * Reified so that T can be checked at run time.
     */
    inline fun <reified T : Fragment> waitForScreen(): T {
        waitUntil("${T::class.java.simpleName} loaded") { screen() is T && loaded() }
        return screen() as T
    }

    fun openVideo(id: String) {
        // Compared by identity, so opening a video while a detail screen already shows waits for
        // the new fragment.
        val previous = screen()
        // Navigates by publishing the event on the bus, not by a click.
        OddRxBus.publish(NavigateVideoDetailView(OddIdentifier(id, OddResourceType.VIDEO), id))
        waitUntil("video $id") { screen() is VideoDetailFragment && screen() !== previous && loaded() }
    }

    /**
     * Null when the view is not in the hierarchy.
     */
    fun list(id: Int): RecyclerView? = activity.findViewById(id)

    /**
     * The texts shown in the view and its shown descendants.
     */
    fun texts(view: View?): List<String> = when {
        // A hidden or gone view adds nothing, and neither do its children. Example: a card with
        // the title "A" and a gone subtitle gives ["A"].
        view == null || view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only the children that are laid out are listed, so rows scrolled off screen are missing;
     * throws when the list is absent.
     */
    fun rows(id: Int): List<List<String>> = list(id)!!.let { list -> (0 until list.childCount).map { texts(list.getChildAt(it)) } }

    fun snackbarText(): String? {
        // Idling first lets a just-posted snackbar appear before the lookup; returns null when
        // none shows.
        idle()
        return activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
    }

    fun clickSnackbarAction() {
        // Expects a snackbar with an action on screen.
        activity.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
    }

    private fun drawerItems() = activity.findViewById<NavigationView>(R.id.nav_view).menu.let { menu ->
        (0 until menu.size()).map { menu.getItem(it) }
    }

    fun drawerTitles() = drawerItems().map { it.title.toString() }

    /**
     * Throws NoSuchElementException when no item has the title.
     */
    fun drawerItem(title: String) = drawerItems().first { it.title == title }

    fun chooseDrawerItem(title: String) {
        // Performs the item's action as a tap would, without opening the drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(drawerItem(title).itemId, 0)
    }

    fun toolbarMenu() = activity.findViewById<Toolbar>(R.id.toolbar).menu
}
