/*
 * Hosts the app's screens as fragments in one frame and switches them in response to events on
 * OddRxBus, which it receives only between onResume and onPause. At startup it shows the splash
 * fragment. A NavigateMainView event then rebuilds the navigation drawer from a set of resources
 * and replaces the frame with the main view. Later events push search, video or collection detail
 * screens, toggle a loading spinner, lock the drawer or restyle the toolbar. Cast support is
 * optional: every Cast call goes through a context that is null without Play Services. Session
 * changes invalidate the options menu so that the queue item's visibility is recomputed.
 */
package com.zalredex.oddnext.main

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManagerListener
import com.zalredex.oddnext.R
import com.zalredex.oddnext.collectiondetail.CollectionDetailFragment
import com.zalredex.oddnext.lib.OddRxBusClickHandler
import com.zalredex.oddnext.lib.Utils
import com.zalredex.oddnext.lib.events.DisplayErrorPrompt
import com.zalredex.oddnext.lib.events.HideToolbar
import com.zalredex.oddnext.lib.events.Loaded
import com.zalredex.oddnext.lib.events.Loading
import com.zalredex.oddnext.lib.events.LockDrawer
import com.zalredex.oddnext.lib.events.NavigateCollectionDetailView
import com.zalredex.oddnext.lib.events.NavigateMainView
import com.zalredex.oddnext.lib.events.NavigateSearchView
import com.zalredex.oddnext.lib.events.NavigateVideoDetailView
import com.zalredex.oddnext.lib.events.SetupToolbar
import com.zalredex.oddnext.lib.events.UnlockDrawer
import com.zalredex.oddnext.lib.extensions.restartApplication
import com.zalredex.oddnext.lib.ui.LoggingAppCompatActivity
import com.zalredex.oddnext.queue.ui.QueueListViewActivity
import com.zalredex.oddnext.search.SearchViewFragment
import com.zalredex.oddnext.settings.SettingsActivity
import com.zalredex.oddnext.splash.SplashFragment
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.service.OddRxBus

import kotlinx.android.synthetic.main.activity_main.*

import rx.Subscription

import timber.log.Timber

class MainActivity : LoggingAppCompatActivity() {
    /**
     * Null when Play Services are missing, so every Cast call below uses safe calls and does
     * nothing in that case.
     */
    private val castContext: CastContext? by lazy {
        if (getPlayServicesAvailable()) CastContext.getSharedInstance(this) else null
    }
    /**
     * Only start, resume and end matter here: each one invalidates the menu so that
     * onPrepareOptionsMenu shows or hides the queue item for the new session state.
     */
    private val sessionManagerListener = object : SessionManagerListener<CastSession> {
        override fun onSessionSuspended(session: CastSession?, reason: Int) {}
        override fun onSessionResuming(session: CastSession?, sessionId: String?) {}
        override fun onSessionResumeFailed(session: CastSession?, error: Int) {}
        override fun onSessionStarting(session: CastSession?) {}
        override fun onSessionStartFailed(session: CastSession?, error: Int) {}
        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            invalidateOptionsMenu()
        }

        override fun onSessionEnding(session: CastSession?) {}
        override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
            invalidateOptionsMenu()
        }

        override fun onSessionEnded(session: CastSession?, error: Int) {
            invalidateOptionsMenu()
        }
    }
    /**
     * Created in onCreate but only registered while the activity is resumed; any state other than
     * NO_DEVICES_AVAILABLE tries to show the cast introduction.
     */
    private var castStateListener: CastStateListener? = null
    private lateinit var toggle: ActionBarDrawerToggle
    private var introductoryOverlay: IntroductoryOverlay? = null
    private var eventsSubscription: Subscription? = null
    /**
     * Both stay null unless Play Services were available when the menu was created;
     * showIntroductoryOverlay returns early while the cast button is null.
     */
    private var mediaRouteMenuItem: MenuItem? = null
    private var queueMenuItem: MenuItem? = null
    /**
     * Resources currently shown as drawer items. Each item's menu id is the resource's hashCode,
     * which is how a click on an item is mapped back to its resource.
     */
    private val menuItems = mutableSetOf<OddResource>()
    /**
     * Null until the first NavigateMainView event, so the Home drawer item does nothing before
     * then.
     */
    private var mainViewId: String? = null

    companion object {
        /**
         * Back stack name given to the main and search transactions; the detail screens use no
         * name.
         */
        private const val INIT_STATE = "initial fragment manager state"
        private const val LOADING_SPINNER_TAG = "loading spinner tag"
    }

    private fun getPlayServicesAvailable(): Boolean = Utils.checkPlayServices(this)
    private fun getCastSession(): CastSession? = castContext?.sessionManager?.currentCastSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupActionBar()
        setupNavView()

        // Registered and removed in onResume and onPause alongside the session listener.
        castStateListener = CastStateListener { state -> if (state != CastState.NO_DEVICES_AVAILABLE) showIntroductoryOverlay() }

        // Runs last so that the toolbar and drawer views exist before any fragment can publish
        // toolbar or drawer events.
        navigateToSplashView()
    }

    private fun setupActionBar() {
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)
        // The bar starts hidden; fragments show it later through HideToolbar events. Up is enabled
        // so that lockDrawer can swap the drawer icon for a back arrow.
        supportActionBar?.hide()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setShowHideAnimationEnabled(true)
        toggle = ActionBarDrawerToggle(this, activity_main, toolbar, R.string.drawer_open, R.string.drawer_close)
        activity_main.addDrawerListener(toggle)
        toggle.syncState()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.main, menu)

        // Without Play Services the Cast button and queue item are never wired, and both fields
        // stay null.
        if (getPlayServicesAvailable()) {
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
            queueMenuItem = menu.findItem(R.id.action_show_queue)
        }

        val searchMenuItem: MenuItem = menu.findItem(R.id.action_search)
        val searchView: SearchView = searchMenuItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                OddRxBus.publish(NavigateSearchView(query))
                // Clearing focus closes the keyboard. Setting the query again without submitting
                // keeps the typed text visible and does not fire another search.
                searchView.clearFocus()
                searchView.setQuery(query, false)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // False leaves the SearchView's default handling in place; searches run only on
                // submit.
                return false
            }
        })

        // Called here because the cast button only exists once the menu has been built; the state
        // listener alone may fire before that.
        showIntroductoryOverlay()

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val queueMenuItem = menu.findItem(R.id.action_show_queue)
        val castSession = getCastSession()
        // A null context or session counts as disconnected, so the queue item stays hidden.
        queueMenuItem.isVisible = castSession?.isConnected ?: false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                // User chose the "Settings" item, show the app settings UI...
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_show_queue -> {
                val intent = Intent(this, QueueListViewActivity::class.java)
                startActivity(intent)
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                Snackbar.make(empty_frame, "Clicked $item", Snackbar.LENGTH_SHORT).show()
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupNavView() {
        // The listener returns true, so the clicked entry is shown as selected and the drawer
        // closes whatever the choice was.
        nav_view.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> mainViewId?.apply { OddRxBus.publish(NavigateMainView(this)) }
                in menuItems.map { it.hashCode() } -> {
                    val resource = menuItems.find { it.hashCode() == menuItem.itemId }
                    resource?.apply { OddRxBusClickHandler.onItemClick(nav_view, this, menuItem.title.toString()) }
                }
                else -> Snackbar.make(nav_view, "Clicked ${menuItem.title}", Snackbar.LENGTH_SHORT).show()
            }
            activity_main.closeDrawers()
            true
        }
    }

    override fun onResume() {
        castContext?.addCastStateListener(castStateListener)
        castContext?.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
        queueMenuItem?.isVisible = getCastSession()?.isConnected ?: false
        // Events published while the activity is paused are not handled here, because the
        // subscription is dropped in onPause.
        eventsSubscription = OddRxBus.observable.subscribe { handleEvents(it) }
        super.onResume()
    }

    override fun onPause() {
        castContext?.removeCastStateListener(castStateListener)
        castContext?.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        eventsSubscription?.unsubscribe()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The first entry is the main view replacing the splash screen. Popping it would bring the
        // splash back, so at one entry or fewer the activity finishes instead. For example, main
        // then video detail gives a count of 2: Back returns to main, and Back again finishes.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    private fun handleEvents(event: OddRxBus.OddRxBusEvent) {

        // The when has no else branch, so any other event type on the bus is ignored.
        when (event) {
            is Loading -> startLoadingSpinner()
            is Loaded -> stopLoadingSpinner()
            is NavigateSearchView -> navigateToSearchView(event.query)
            is NavigateMainView -> navigateToMainView(event.mainViewId, event.navigationMenuItems)
            is NavigateVideoDetailView -> navigateToVideoDetailView(event.identifier, event.title)
            is NavigateCollectionDetailView -> navigateToCollectionDetailView(event.identifier, event.title)
            is DisplayErrorPrompt -> displayErrorPrompt(event.e, event.message)
            is LockDrawer -> lockDrawer()
            is UnlockDrawer -> unlockDrawer()
            is SetupToolbar -> updateToolbar(event.title, event.backgroundDrawable, event.flatten)
            is HideToolbar -> hideToolbar(event.hide)
        }
    }

    private fun rebuildNavigationMenu(navigationMenuItems: Set<OddResource>) {
        // The header subtitle gets whichever color contrasts with the header background, so it
        // stays readable.
        val color = Utils.getContrastColor(ContextCompat.getColor(applicationContext, R.color.drawer_header_background))
        findViewById<TextView>(R.id.drawer_header_subtitle).setTextColor(color)

        // Removes the items from the previous build by their hashCode ids before the set is
        // cleared, so repeated NavigateMainView events do not stack duplicates.
        menuItems.forEach { nav_view.menu.removeItem(it.hashCode()) }
        menuItems.clear()

        navigationMenuItems.forEachIndexed { i, resource ->
            val index = i + 2
            // Every resource is recorded, but only collections, videos and promotions get a drawer
            // item; other types get no item.
            menuItems.add(resource)
            when (resource) {
                is OddCollection -> {
                    nav_view.menu.add(R.id.nav_main, resource.hashCode(), index, resource.title)
                    val item = nav_view.menu.findItem(resource.hashCode())
                    item?.icon = ContextCompat.getDrawable(this, R.drawable.ic_featured_play_list_black_24px)
                }
                is OddVideo -> {
                    nav_view.menu.add(R.id.nav_main, resource.hashCode(), index, resource.title)
                    val item = nav_view.menu.findItem(resource.hashCode())
                    item?.icon = ContextCompat.getDrawable(this, R.drawable.ic_featured_video_black_24px)
                }
                is OddPromotion -> {
                    nav_view.menu.add(R.id.nav_main, resource.hashCode(), index, resource.title)
                    val item = nav_view.menu.findItem(resource.hashCode())
                    item?.icon = ContextCompat.getDrawable(this, R.drawable.ic_call_to_action_black_24px)
                }
            }
        }
    }

    private fun navigateToSplashView() {
        // An empty frame means a fresh start. If the frame already holds a fragment, for example
        // after the activity is recreated with restored fragments or when the error prompt's
        // Continue is pressed, the whole application restarts instead.
        if (supportFragmentManager.findFragmentById(net.fisu.android.R.id.empty_frame) == null) {
            supportFragmentManager.beginTransaction()
                    .add(net.fisu.android.R.id.empty_frame, SplashFragment.newInstance())
                    .commit()
        } else {
            restartApplication()
        }
    }

    private fun navigateToMainView(viewId: String, navigationMenuItems: Set<OddResource>) {
        // An empty set keeps the existing drawer items, while the Home target is still updated to
        // the new view id.
        if (navigationMenuItems.isNotEmpty()) rebuildNavigationMenu(navigationMenuItems)
        mainViewId = viewId
        supportFragmentManager.beginTransaction()
                .replace(net.fisu.android.R.id.empty_frame, MainViewFragment.newInstance(viewId))
                .addToBackStack(INIT_STATE)
                .commit()
    }


    private fun navigateToSearchView(query: String?) {
        supportFragmentManager.beginTransaction()
                .replace(net.fisu.android.R.id.empty_frame, SearchViewFragment.newInstance(query))
                .addToBackStack(INIT_STATE)
                .commit()
    }

    /**
     * Detail screens are added to the back stack with no name, so Back pops them one at a time.
     */
    private fun navigateToVideoDetailView(identifier: OddIdentifier, title: String) {
        supportFragmentManager.beginTransaction()
                .replace(net.fisu.android.R.id.empty_frame, VideoDetailFragment.newInstance(identifier, title))
                .addToBackStack(null)
                .commit()
    }

    private fun navigateToCollectionDetailView(identifier: OddIdentifier, title: String) {
        supportFragmentManager.beginTransaction()
                .replace(net.fisu.android.R.id.empty_frame, CollectionDetailFragment.newInstance(identifier, title))
                .addToBackStack(null)
                .commit()
    }

    private fun displayErrorPrompt(error: Throwable, message: String) {
        Timber.e(error, message)
        // The message stays until the user acts. Continue goes through navigateToSplashView, which
        // restarts the app when the frame already holds a fragment.
        Snackbar.make(empty_frame, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Continue") { navigateToSplashView() }
                .show()

    }

    private fun startLoadingSpinner() {
        // Posting to the UI thread lets this run for events that arrive on any thread; the
        // fragment transaction always runs on the main thread.
        runOnUiThread {
            // The tag check keeps repeated Loading events from stacking spinners. The spinner is
            // added on top of the current screen rather than replacing it.
            if (supportFragmentManager.findFragmentByTag(LOADING_SPINNER_TAG) == null) {
                supportFragmentManager.beginTransaction()
                        .add(net.fisu.android.R.id.empty_frame, LoadingSpinnerFragment.newInstance(), LOADING_SPINNER_TAG)
                        .commit()
            }
        }
    }

    private fun stopLoadingSpinner() {
        runOnUiThread {
            // A Loaded event with no spinner showing does nothing.
            supportFragmentManager.findFragmentByTag(LOADING_SPINNER_TAG)?.let {
                supportFragmentManager.beginTransaction()
                        .remove(it)
                        .commit()
            }
        }
    }

    private fun lockDrawer() {
        activity_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Turning off the drawer indicator shows the up arrow enabled in setupActionBar; the click
        // listener sends that arrow to onBackPressed.
        toggle.isDrawerIndicatorEnabled = false
        toggle.setToolbarNavigationClickListener { onBackPressed() }
        toggle.syncState()
    }

    private fun unlockDrawer() {
        // LOCK_MODE_UNDEFINED lets the drawer respond to swipes again, and re-enabling the
        // indicator brings back the drawer icon.
        activity_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()
    }

    private fun updateToolbar(title: String, backgroundDrawable: Drawable?, flatten: Boolean) {
        supportActionBar?.title = title
        supportActionBar?.setBackgroundDrawable(backgroundDrawable)
        // A flat toolbar has zero elevation; otherwise it uses the spacing_large dimension as its
        // shadow depth.
        supportActionBar?.elevation = if (flatten) 0.0f else resources.getDimension(R.dimen.spacing_large)
    }

    private fun hideToolbar(hide: Boolean) {
        if (hide) supportActionBar?.hide() else supportActionBar?.show()
    }

    private fun showIntroductoryOverlay() {
        // Introduces the cast button, a single time, once cast devices are available; an overlay
        // that is up stays.
        val castButton = mediaRouteMenuItem ?: return
        // A null context counts as NO_DEVICES_AVAILABLE, and an overlay that is already built
        // blocks another one. Dismissing it resets the field, while setSingleTime leaves it to the
        // Cast framework whether it appears again.
        if (introductoryOverlay == null && (castContext?.castState ?: CastState.NO_DEVICES_AVAILABLE) != CastState.NO_DEVICES_AVAILABLE) {
            introductoryOverlay = IntroductoryOverlay.Builder(this, castButton)
                    .setTitleText(R.string.introducing_cast)
                    .setSingleTime()
                    .setOnOverlayDismissedListener { introductoryOverlay = null }
                    .build()
            introductoryOverlay?.show()
        }
    }
}
