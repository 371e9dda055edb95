/*
 * Shows one video's detail screen and plays it either in an in-page player or through a Cast
 * session. On resume the fragment asks VideoDetailPresenter for the video by the ID in its
 * arguments. The success result reaches onPublish, and publishVideo sorts the playable source into
 * upcoming or past linear, live linear, or on-demand, storing the outcome in the isPlayable,
 * isLinear and isUpcoming flags. Those flags, together with whether a Cast session is connected,
 * decide in castConnected or castDisconnected which of the thumbnail, play button, status text and
 * player are visible, and what the play button does. Local playback runs through the player's
 * prepared, completion and error listeners, which publish load, play, periodic playing, stop and
 * error metrics on OddRxBus, all tagged with one video session ID per fragment.
 */
package com.zalredex.oddnext.ui.fragment

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.devbrackets.android.exomedia.core.video.scale.ScaleType
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.zalredex.oddnext.OddNext
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.Utils
import com.zalredex.oddnext.lib.events.DisplayErrorPrompt
import com.zalredex.oddnext.lib.events.HideToolbar
import com.zalredex.oddnext.lib.events.Loaded
import com.zalredex.oddnext.lib.events.Loading
import com.zalredex.oddnext.lib.events.LockDrawer
import com.zalredex.oddnext.lib.events.SetupToolbar
import com.zalredex.oddnext.lib.events.UnlockDrawer
import com.zalredex.oddnext.lib.extensions.humanizedReleaseDate
import com.zalredex.oddnext.lib.extensions.mediaInfo
import com.zalredex.oddnext.lib.extensions.playableSource
import com.zalredex.oddnext.lib.presentation.BadResponseError
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterError
import com.zalredex.oddnext.lib.presentation.PresenterSuccess
import com.zalredex.oddnext.lib.presentation.UnauthorizedError
import com.zalredex.oddnext.lib.ui.CustomVideoControls
import com.zalredex.oddnext.lib.ui.PresentableSupportFragment
import com.zalredex.oddnext.videodetail.VideoDetailPresenter

import io.lanlerix.device.metric.OddVideoErrorMetric
import io.lanlerix.device.metric.OddVideoLoadMetric
import io.lanlerix.device.metric.OddVideoPlayMetric
import io.lanlerix.device.metric.OddVideoPlayingMetric
import io.lanlerix.device.metric.OddVideoStopMetric
import io.lanlerix.device.metric.OddViewLoadMetric
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.model.video.OddSource
import io.lanlerix.device.service.OddRxBus

import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class VideoDetailFragment: PresentableSupportFragment() {
    companion object {
        /**
         * Argument keys are the fully qualified class name plus a suffix; newInstance writes them
         * and onResume and every metric read them back.
         */
        private val ARG_ID = VideoDetailFragment::class.java.name + ".ID"
        private val ARG_TITLE = VideoDetailFragment::class.java.name + ".TITLE"
        /**
         * Lowercased name of the VIDEO resource type, sent as the content type with every view and
         * video metric.
         */
        private val METRIC_CONTENT_TYPE = OddResourceType.VIDEO.toString().toLowerCase()
        /**
         * The 16:9 ratio, used to derive the portrait player height from the screen's shorter
         * side.
         */
        private const val ASPECT_RATIO_16_X_9 = 1.7777778
        /**
         * Milliseconds; used both as the rewind step of the previous button and as the period of
         * the playing metric.
         */
        private const val TEN_SECONDS = 10 * 1000
        /**
         * Recomputed on each read: hides the navigation and status bars, and from KitKat on adds
         * sticky immersive mode, so bars shown by a swipe hide again on their own.
         */
        private val FULL_SCREEN_FLAGS: Int
            get() {
                var flags =
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }

                return flags
            }

        /**
         * Only the identifier's id and the title are stored, so a fragment built any other way has
         * no arguments for onResume and the metrics to read.
         */
        fun newInstance(identifier: OddIdentifier, title: String): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            val args = Bundle()
            args.putString(ARG_ID, identifier.id)
            args.putString(ARG_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Results of VideoDetailPresenter.presentVideo come back through the onPublish and
     * onPublishError overrides below.
     */
    override val presenter: Presenter = VideoDetailPresenter

    /**
     * Lazily created once per fragment instance, so every video metric this fragment publishes
     * carries the same ID.
     */
    private val videoSessionId: String by lazy { UUID.randomUUID().toString() }

    /**
     * Resolved once; null when play services are unavailable, in which case the cast helpers
     * report no session and the session listener is never registered.
     */
    private val castContext: CastContext? by lazy {
        if (playServicesAvailable) CastContext.getSharedInstance(activity) else null
    }

    /**
     * Re-evaluated on every read rather than cached.
     */
    private val playServicesAvailable: Boolean
        get() = Utils.checkPlayServices(activity)

    private fun getCastSession(): CastSession? {
        return castContext?.sessionManager?.currentCastSession
    }

    /**
     * False when there is no cast context, no current session, or the session is not connected.
     */
    private fun isCastConnected(): Boolean {
        return getCastSession()?.isConnected ?: false
    }

    /**
     * Subscription driving the periodic playing metric; replaced by startVideoPlayingInterval and
     * unsubscribed by stopVideoPlayingInterval.
     */
    private var videoPlayingInterval: Subscription? = null

    /**
     * Set only when publishVideo finds the video playable; while they are null, loadLocally and
     * queueRemotely return false and the user is told the video is unplayable.
     */
    private var videoUri: Uri? = null
    private var mediaInfo: MediaInfo? = null
    /**
     * Wall-clock time of the latest local play start; stop and playing metrics measure elapsed
     * time from it, or report 0 while it is null.
     */
    private var playStartedAt: Long? = null
    /**
     * Saved in onPause and sought to after the next prepare when greater than zero, so playback
     * resumes where it was paused.
     */
    private var currentPosition: Int = 0

    /**
     * Set only by publishVideo; they drive which thumbnail, status and button state castConnected
     * and castDisconnected show.
     */
    private var isPlayable = false
    private var isLinear = false
    private var isUpcoming = false
    /**
     * Text for the linear status line, chosen by publishVideo as future, past or live wording.
     */
    private var humanizedBroadcastDate = ""

    /**
     * Stays null below Honeycomb, where onViewCreated then passes null as the system UI visibility
     * listener.
     */
    private var fullScreenListener: FullScreenListener? = null
    /**
     * True once loadLocally has given the player a URI; until then landscape keeps the non-video
     * content visible.
     */
    private var playerLoaded: Boolean = false

    /**
     * Shorter display side divided by 16/9; for a 1080x1920 display, 1080 / 1.7777778 is about
     * 607.5, truncated to 607 pixels.
     */
    private val maxVideoHeightPortrait: Int
        get() {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            wm.defaultDisplay.getSize(size)
            val width = Math.min(size.x, size.y).toDouble()
            return (width / ASPECT_RATIO_16_X_9).toInt()
        }

    /**
     * Read from the activity on each access, so it reflects the orientation at the time of the
     * call.
     */
    val configuration: Configuration
        get() = activity.resources.configuration

    /**
     * The cast-capable layout is used only when play services are available; a null inflater
     * yields a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fullScreenListener = FullScreenListener()
        }

        return when (playServicesAvailable) {
            true -> inflater?.inflate(R.layout.fragment_video_detail_with_cast, container, false)
            else -> inflater?.inflate(R.layout.fragment_video_detail, container, false)
        }
    }

    /**
     * Publishes a toolbar setup with an empty title and the top gradient drawable;
     * setSystemUiFlags does nothing until a playable video has set isPlayable.
     */
    override fun onStart() {
        super.onStart()
        OddRxBus.publish(SetupToolbar("",
                ContextCompat.getDrawable(
                        context,
                        R.drawable.video_controls_top_gradient
                ),
                true))
        setSystemUiFlags()
    }

    /**
     * Sizes the player for the current orientation before any content arrives.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayout()
        view!!.findViewById<EMVideoView>(R.id.player_view).setOnSystemUiVisibilityChangeListener(fullScreenListener)
    }

    /**
     * The video is requested again on every resume, with Loading published first; publishVideo
     * publishes Loaded when the screen is filled in.
     */
    override fun onResume() {
        super.onResume()

        // Registered here and removed in onPause, so cast session changes are tracked only while
        // the fragment is resumed.
        castContext?.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)

        OddRxBus.publish(Loading())
        VideoDetailPresenter.presentVideo(context, arguments.getString(ARG_ID))

        OddRxBus.publish(OddViewLoadMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID), OddNext.sessionId,
                arguments.getString(ARG_TITLE)
        ))
    }

    /**
     * A playing video is paused, which also publishes the stop metric, and its position is saved
     * for the next prepare; the drawer is unlocked in case landscape playback locked it.
     */
    override fun onPause() {
        castContext?.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)

        if (view!!.findViewById<EMVideoView>(R.id.player_view).isPlaying) pause()
        currentPosition = view!!.findViewById<EMVideoView>(R.id.player_view).currentPosition

        OddRxBus.publish(UnlockDrawer())

        super.onPause()
    }

    /**
     * Only a playable video changes layout on rotation; other orientation values skip the system
     * UI update.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPlayable) {
            setLayout()

            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE,
                        Configuration.ORIENTATION_PORTRAIT -> setSystemUiFlags()
            }
        }
    }

    /**
     * Only the video success result is handled here; other results go to the base class.
     */
    override fun onPublish(result: PresenterSuccess) {
        when (result) {
            is VideoDetailPresenter.PresentVideoSuccess -> {
                publishVideo(result.video)
            }
            else -> super.onPublish(result)
        }
    }

    /**
     * Bad responses and authorization failures become error prompts with fixed messages; other
     * errors go to the base class.
     */
    override fun onPublishError(error: PresenterError) {
        when (error) {
            is BadResponseError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unable to load data"))
            is UnauthorizedError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unauthorized"))
            else -> super.onPublishError(error)
        }
    }

    /**
     * Classifies the playable source. A linear source not broadcasting is not playable and is
     * upcoming when its release date is after now, else past; a broadcasting linear source or a
     * VOD source is playable. A missing source, missing URL or other type leaves all flags false,
     * which castDisconnected treats as unplayable. Example: a linear source, not broadcasting,
     * released tomorrow, gives isLinear and isUpcoming true and isPlayable false.
     */
    private fun publishVideo(video: OddVideo) {
        val source = video.playableSource()
        val sourceUrl = source?.url
        if (sourceUrl != null && source!!.sourceType == OddSource.SourceType.LINEAR && !source.broadcasting) {
            isLinear = true
            val now = Date()
            // A null release date counts as not upcoming, so the past wording is used.
            isUpcoming = video.releaseDate?.after(now) ?: false

            humanizedBroadcastDate = if (isUpcoming) {
                video.humanizedReleaseDate(
                        R.string.broadcast_date_text_future,
                        R.string.broadcast_date_format
                ) ?: ""
            } else {
                video.humanizedReleaseDate(
                        R.string.broadcast_date_text_past,
                        R.string.broadcast_date_format
                ) ?: ""
            }
        } else if (sourceUrl != null && source!!.sourceType == OddSource.SourceType.LINEAR && source.broadcasting) {
            isLinear = true
            isPlayable = true

            humanizedBroadcastDate = OddNext.instance.getString(R.string.broadcast_date_text_live)
        } else if (sourceUrl != null && source!!.sourceType == OddSource.SourceType.VOD) {
            isPlayable = true
        }

        // sourceUrl is non-null here, since each branch that sets isPlayable checks it.
        if (isPlayable) {
            videoUri = Uri.parse(sourceUrl)
            mediaInfo = video.mediaInfo
        }

        setupCommonViewElements(video)

        setupPlayerView(video)

        setupVideoThumbnail(video)

        // Initial visibility depends on the cast state when the video arrives; the session
        // listener handles later changes.
        if (isCastConnected()) castConnected() else castDisconnected()

        OddRxBus.publish(Loaded())
    }

    /**
     * Sets the title and fills in the description only when it is not blank, leaving the
     * description view as the layout has it otherwise.
     */
    private fun setupCommonViewElements(video: OddVideo) {
        val titleView = view!!.findViewById<TextView>(R.id.fragment_video_detail_title)
        titleView.text = video.title

        if (!video.description.isBlank()) {
            val descriptionView = view!!.findViewById<TextView>(R.id.fragment_video_detail_description)
            descriptionView.text = video.description
            descriptionView.visibility = VISIBLE
        }

        val releaseDateText = video.humanizedReleaseDate()
        // Linear videos hide the release date, since their status line carries the broadcast date
        // instead.
        if (releaseDateText != null && !isLinear) {
            val releaseDateView = view!!.findViewById<TextView>(R.id.fragment_video_detail_release_date)
            releaseDateView.text = releaseDateText
            releaseDateView.visibility = VISIBLE
        } else {
            val releaseDateView = view!!.findViewById<TextView>(R.id.fragment_video_detail_release_date)
            releaseDateView.visibility = GONE
        }
    }

    /**
     * Attaches custom controls and wires the player's prepared, completion and error callbacks,
     * then loads the first image as the player's background until a video is loaded.
     */
    private fun setupPlayerView(video: OddVideo) {
        val controls = CustomVideoControls(context)
        view!!.findViewById<EMVideoView>(R.id.player_view).apply {
            setScaleType(ScaleType.NONE)
            setControls(controls)
        }
        controls.visibilityListener = ControlsVisibilityListener()
        controls.isPreviousButtonEnabled = true
        controls.setButtonListener(object : VideoControlsButtonListener {
            // The previous button rewinds ten seconds, clamped at zero: from 25000 ms it seeks to
            // 15000, from 7000 ms it would reach -3000 and seeks to 0.
            override fun onPreviousClicked(): Boolean {
                val updatedPosition = view!!.findViewById<EMVideoView>(R.id.player_view).currentPosition - TEN_SECONDS
                if (updatedPosition >= 0) view!!.findViewById<EMVideoView>(R.id.player_view).seekTo(updatedPosition)
                else view!!.findViewById<EMVideoView>(R.id.player_view).seekTo(0)
                return true
            }

            // Only the previous and play/pause handlers return true, claiming the click for this
            // listener.
            override fun onNextClicked(): Boolean {
                return false
            }

            override fun onRewindClicked(): Boolean {
                return false
            }

            override fun onFastForwardClicked(): Boolean {
                return false
            }

            // Pausing publishes the stop metric and playing publishes the play metric, so each
            // toggle is recorded.
            override fun onPlayPauseClicked(): Boolean {
                if (view!!.findViewById<EMVideoView>(R.id.player_view).isPlaying) pause() else playLocally()
                return true
            }
        })
        view!!.findViewById<EMVideoView>(R.id.player_view).setOnPreparedListener(object : OnPreparedListener {
            // Fires after loadLocally sets a URI: playback starts, then jumps to the position
            // saved in onPause, such as 42000 ms after a pause at that point.
            override fun onPrepared() {
                publishVideoLoadMetric()
                playLocally()
                if (currentPosition > 0) view!!.findViewById<EMVideoView>(R.id.player_view).seekTo(currentPosition)
            }
        })
        view!!.findViewById<EMVideoView>(R.id.player_view).setOnCompletionListener(object : OnCompletionListener {
            // Ends the metrics, resets the player and rebuilds the thumbnail state for the current
            // cast state, so the play button can start the video again.
            override fun onCompletion() {
                publishVideoStopMetric()
                stopVideoPlayingInterval()
                view!!.findViewById<EMVideoView>(R.id.player_view).reset()
                if (isCastConnected()) castConnected() else castDisconnected()
            }
        })
        view!!.findViewById<EMVideoView>(R.id.player_view).setOnErrorListener(object : OnErrorListener {
            // Returning true marks the error as handled here; the user gets a brief snackbar.
            override fun onError(): Boolean {
                publishVideoErrorMetric()
                stopVideoPlayingInterval()
                notifyPlaybackError()
                return true
            }
        })
        // The first image URL if there is one, otherwise the grayscale placeholder resource; the
        // request uses the application context and targets the player's current width and height.
        val placeholder = video.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
        Glide.with(context.applicationContext)
                .load(placeholder)
                .asBitmap()
                .error(R.drawable.placeholder_grayscale)
                .into(object : SimpleTarget<Bitmap>(view!!.findViewById<EMVideoView>(R.id.player_view).width, view!!.findViewById<EMVideoView>(R.id.player_view).height) {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // The fragment may have lost its context or its view by the time the bitmap
                        // arrives, so the background is set only while both are reachable.
                        context?.resources?.let { view?.findViewById<EMVideoView>(R.id.player_view)?.background = BitmapDrawable(it, resource) }
                    }
                })
    }

    /**
     * Local mode: the player is hidden behind the thumbnail and the flags pick one of five states.
     * Upcoming or past linear shows the not-broadcasting image and status text without a play
     * button; live linear and VOD show a play button, with live status only for linear; any other
     * case hides both and reports the video unplayable.
     */
    private fun castDisconnected() {
        hideVideoPlayer()
        showVideoThumbnail()

        // The play button loads the URI into the player; playback then starts from the prepared
        // callback, not from this click.
        val showPlayer = {
            showVideoThumbnailPlayButton()
            setVideoThumbnailPlayButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (loadLocally()) {
                        hideVideoThumbnail()
                        showVideoPlayer()
                    } else {
                        notifyUnplayable()
                    }
                }
            })
        }

        if (!isPlayable && isLinear && isUpcoming) {
            hideVideoThumbnailPlayButton()
            showVideoThumbnailNotBroadcasting()

            showVideoDetailLinearStatusFuture()
        } else if (!isPlayable && isLinear && !isUpcoming) {
            hideVideoThumbnailPlayButton()
            showVideoThumbnailNotBroadcasting()

            showVideoDetailLinearStatusPast()
        } else if (isPlayable && isLinear) {
            showPlayer()

            showVideoDetailLinearStatusLive()
            hideVideoThumbnailNotBroadcasting()
        } else if (isPlayable && !isLinear) {
            showPlayer()

            hideVideoThumbnailNotBroadcasting()

            hideVideoDetailLinearStatus()
        } else {
            hideVideoThumbnailPlayButton()
            hideVideoThumbnailNotBroadcasting()

            hideVideoDetailLinearStatus()

            notifyUnplayable()
        }
    }

    /**
     * Cast mode: the play button queues the video's media info on the cast device instead of
     * loading it locally.
     */
    private fun castConnected() {
        // Local playback stops, with its stop metric, before the player is hidden.
        if (view!!.findViewById<EMVideoView>(R.id.player_view).isPlaying) pause()
        hideVideoPlayer()
        showVideoThumbnail()

        if (isPlayable) {
            showVideoThumbnailPlayButton()
            setVideoThumbnailPlayButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!queueRemotely()) notifyUnplayable()
                }
            })
        } else {
            hideVideoThumbnailPlayButton()
            notifyUnplayable()
        }
    }

    /**
     * The show and hide helpers below each switch one view between VISIBLE and GONE, looking it up
     * in the fragment's view every time.
     */
    private fun hideVideoPlayer() {
        view!!.findViewById<EMVideoView>(R.id.player_view).visibility = GONE
    }

    private fun showVideoPlayer() {
        view!!.findViewById<EMVideoView>(R.id.player_view).visibility = VISIBLE
    }

    private fun hideVideoThumbnail() {
        view!!.findViewById<LinearLayout>(R.id.fragment_video_detail_image_container).visibility = GONE
    }

    private fun showVideoThumbnail() {
        view!!.findViewById<LinearLayout>(R.id.fragment_video_detail_image_container).visibility = VISIBLE
    }

    private fun showVideoThumbnailPlayButton() {
        view!!.findViewById<ImageButton>(R.id.fragment_video_detail_thumbnail_play_button).visibility = VISIBLE
    }

    private fun hideVideoThumbnailPlayButton() {
        view!!.findViewById<ImageButton>(R.id.fragment_video_detail_thumbnail_play_button).visibility = GONE
    }

    private fun showVideoThumbnailNotBroadcasting() {
        view!!.findViewById<ImageView>(R.id.fragment_video_detail_thumbnail_not_broadcasting).visibility = VISIBLE
    }

    private fun hideVideoThumbnailNotBroadcasting() {
        view!!.findViewById<ImageView>(R.id.fragment_video_detail_thumbnail_not_broadcasting).visibility = GONE
    }

    /**
     * The future, live and past setters all show humanizedBroadcastDate; the wording was already
     * chosen in publishVideo.
     */
    private fun showVideoDetailLinearStatusFuture() {
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).visibility = VISIBLE
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).text = humanizedBroadcastDate
    }

    private fun showVideoDetailLinearStatusLive() {
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).visibility = VISIBLE
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).text = humanizedBroadcastDate
    }

    private fun showVideoDetailLinearStatusPast() {
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).visibility = VISIBLE
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).text = humanizedBroadcastDate
    }

    private fun hideVideoDetailLinearStatus() {
        view!!.findViewById<TextView>(R.id.fragment_video_detail_linear_status).visibility = GONE
    }

    /**
     * A long snackbar whose dismiss action has an empty handler; tapping the action dismisses the
     * snackbar.
     */
    private fun notifyPlaybackError() {
        Snackbar.make(
                view!!.findViewById(R.id.fragment_video_detail),
                R.string.video_playback_error_text,
                Snackbar.LENGTH_LONG
        )
                .setAction(getString(R.string.dismiss), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Nothing
                    }
                })
                .show()
    }

    /**
     * Indefinite, so the message stays until the user taps dismiss or another snackbar replaces
     * it.
     */
    private fun notifyUnplayable() {
        Snackbar.make(
                view!!.findViewById(R.id.fragment_video_detail),
                R.string.unplayable_video_text,
                Snackbar.LENGTH_INDEFINITE
        )
                .setAction(getString(R.string.dismiss), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Nothing
                    }
                })
                .show()
    }

    /**
     * Loads the first image, or the grayscale placeholder, into the thumbnail with the same
     * drawable shown while loading and on failure.
     */
    private fun setupVideoThumbnail(video: OddVideo) {
        val placeholder = video.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
        Glide.with(context)
                .load(placeholder)
                .placeholder(R.drawable.placeholder_grayscale)
                .error(R.drawable.placeholder_grayscale)
                .into(view!!.findViewById<ImageView>(R.id.fragment_video_detail_image))
    }

    /**
     * Replaces any earlier listener, so switching between cast and local modes rebinds what the
     * button does.
     */
    private fun setVideoThumbnailPlayButtonClickListener(onClickListener: View.OnClickListener) {
        view!!.findViewById<ImageButton>(R.id.fragment_video_detail_thumbnail_play_button).setOnClickListener(onClickListener)
    }

    /**
     * Landscape fills the parent with the player and hides the details; portrait keeps full width
     * and uses the derived 16:9 height. For any other orientation the params are reassigned
     * unchanged.
     */
    private fun setLayout() {
        val playerLayoutParams = view!!.findViewById<EMVideoView>(R.id.player_view).layoutParams as RelativeLayout.LayoutParams
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            playerLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
            view!!.findViewById<EMVideoView>(R.id.player_view).layoutParams = playerLayoutParams
            hideNonVideoContent()
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            playerLayoutParams.height = maxVideoHeightPortrait
            showNonVideoContent()
        }

        view!!.findViewById<EMVideoView>(R.id.player_view).layoutParams = playerLayoutParams
    }

    /**
     * No effect until the video is playable; landscape goes full screen and locks the drawer,
     * portrait restores the bars and unlocks it.
     */
    private fun setSystemUiFlags() {
        if (isPlayable) {
            when {
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                    view!!.findViewById<EMVideoView>(R.id.player_view).systemUiVisibility = FULL_SCREEN_FLAGS
                    OddRxBus.publish(LockDrawer())
                }
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                    view!!.findViewById<EMVideoView>(R.id.player_view).systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    OddRxBus.publish(UnlockDrawer())
                }
            }
        }
    }

    private fun showNonVideoContent() {
        view!!.findViewById<RelativeLayout>(R.id.non_video_content).visibility = VISIBLE
    }

    /**
     * Details stay visible in landscape until a playable video has been loaded into the player.
     */
    private fun hideNonVideoContent() {
        if (isPlayable && playerLoaded) view!!.findViewById<RelativeLayout>(R.id.non_video_content).visibility = GONE
    }

    /**
     * The play metric records playStartedAt before the interval starts, so playing metrics measure
     * from this start.
     */
    private fun playLocally() {
        view!!.findViewById<EMVideoView>(R.id.player_view).start()
        publishVideoPlayMetric()
        startVideoPlayingInterval()
    }

    /**
     * The theme-aware getColor is used only above Lollipop MR1; the black background replaces the
     * thumbnail bitmap from setupPlayerView.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun loadLocally(): Boolean {
        if (videoUri == null) return false

        view!!.findViewById<EMVideoView>(R.id.player_view).setVideoURI(videoUri)

        val backgroundColor: Int = when (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            true -> resources.getColor(android.R.color.black, context.theme)
            else -> resources.getColor(android.R.color.black)
        }
        view!!.findViewById<EMVideoView>(R.id.player_view).setBackgroundColor(backgroundColor)
        playerLoaded = true
        return true
    }

    /**
     * Opens the queue popup anchored on the player with the stored media info; returns false when
     * no media info was set.
     */
    private fun queueRemotely(): Boolean {
        if (mediaInfo == null) return false

        Utils.showQueuePopup(context, view!!.findViewById(R.id.player_view), mediaInfo!!)
        return true
    }

    /**
     * Pauses, publishes the stop metric and stops the periodic playing metric.
     */
    private fun pause() {
        view!!.findViewById<EMVideoView>(R.id.player_view).pause()
        publishVideoStopMetric()
        stopVideoPlayingInterval()
    }

    /**
     * Published from the prepared callback, once per URI load.
     */
    private fun publishVideoLoadMetric() {
        OddRxBus.publish(OddVideoLoadMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID),
                OddNext.sessionId,
                videoSessionId,
                arguments.getString(ARG_TITLE)
        ))
    }

    /**
     * Records the start time read by the stop and playing metrics.
     */
    private fun publishVideoPlayMetric() {
        playStartedAt = System.currentTimeMillis()
        OddRxBus.publish(OddVideoPlayMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID),
                OddNext.sessionId,
                videoSessionId,
                arguments.getString(ARG_TITLE)
        ))
    }

    /**
     * Elapsed is time since the last play start, not total watch time: play at 1000000 ms, pause
     * at 1045000 ms gives 45000; duration is the player's reported length.
     */
    private fun publishVideoStopMetric() {
        val playEndedAt = System.currentTimeMillis()
        val duration = if (playStartedAt != null) (playEndedAt - playStartedAt!!).toInt() else 0

        OddRxBus.publish(OddVideoStopMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID),
                OddNext.sessionId,
                videoSessionId,
                arguments.getString(ARG_TITLE),
                elapsed = duration,
                duration = view!!.findViewById<EMVideoView>(R.id.player_view).duration
        ))
    }

    private fun publishVideoErrorMetric() {
        OddRxBus.publish(OddVideoErrorMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID),
                OddNext.sessionId,
                videoSessionId,
                arguments.getString(ARG_TITLE)
        ))
    }

    /**
     * Same elapsed calculation as the stop metric, sent on each interval tick while playing.
     */
    private fun publishVideoPlayingMetric() {
        val currentTime = System.currentTimeMillis()
        val duration = if (playStartedAt != null) (currentTime - playStartedAt!!).toInt() else 0

        OddRxBus.publish(OddVideoPlayingMetric(
                context,
                METRIC_CONTENT_TYPE,
                arguments.getString(ARG_ID),
                OddNext.sessionId,
                videoSessionId,
                arguments.getString(ARG_TITLE),
                elapsed = duration,
                duration = view!!.findViewById<EMVideoView>(R.id.player_view).duration
        ))
    }

    private fun startVideoPlayingInterval() {
        // The first tick fires ten seconds after start and then every ten seconds. Each tick
        // publishes a playing metric on the main thread, where the view and player are read. An
        // interval still running is stopped first.
        stopVideoPlayingInterval()
        // Observable.interval emits on RxJava's computation scheduler by default, which is why the
        // ticks are moved to the main thread.
        videoPlayingInterval = Observable.interval(TEN_SECONDS.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Action1<Long> {
                    override fun call(tick: Long?) {
                        publishVideoPlayingMetric()
                    }
                })
    }

    private fun stopVideoPlayingInterval() {
        // Pause, completion and a playback error end the periodic playing metrics here.
        videoPlayingInterval?.unsubscribe()
    }

    /**
     * When the system reports the fullscreen flag cleared, such as after the bars reappear, the
     * player's controls are shown too.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    inner class FullScreenListener: View.OnSystemUiVisibilityChangeListener {
        override fun onSystemUiVisibilityChange(visibility: Int) {
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                view!!.findViewById<EMVideoView>(R.id.player_view).showControls()
            }
        }
    }

    /**
     * The toolbar follows the controls: shown with them and hidden with them.
     */
    private inner class ControlsVisibilityListener : VideoControlsVisibilityListener {
        override fun onControlsShown() {
            OddRxBus.publish(HideToolbar(false))
        }

        override fun onControlsHidden() {
            OddRxBus.publish(HideToolbar(true))
        }
    }

    /**
     * Only started, resumed and ended sessions act, switching between cast and local modes; the
     * other callbacks are ignored.
     */
    private val sessionManagerListener = object: SessionManagerListener<CastSession> {
        override fun onSessionEnding(session: CastSession?) {
        }

        override fun onSessionResumeFailed(session: CastSession?, error: Int) {
        }

        override fun onSessionSuspended(session: CastSession?, reason: Int) {
        }

        override fun onSessionEnded(session: CastSession?, error: Int) {
            castDisconnected()
        }

        override fun onSessionResuming(session: CastSession?, sessionId: String?) {
        }

        override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
            castConnected()
        }

        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            castConnected()
        }

        override fun onSessionStarting(session: CastSession?) {
        }

        override fun onSessionStartFailed(session: CastSession?, error: Int) {
        }

    }
}
