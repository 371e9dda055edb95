/*
 * Builds the Cast framework options and supplies an image picker for media artwork. The framework
 * calls getCastOptions with the application context. The result carries the receiver id from a
 * string resource, plus a media notification with skip, play/pause and stop actions. Both the
 * notification tap and the expanded controller open the same expanded controls activity. The
 * nested picker chooses among the images in the media metadata and falls back to one fixed
 * placeholder image.
 */
package com.zalredex.oddnext.cast

import android.content.Context
import android.net.Uri
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage
import com.zalredex.oddnext.R
import com.zalredex.oddnext.expandedcontrols.ExpandedControlsActivity

class CastOptionsProvider: OptionsProvider {

    override fun getCastOptions(appContext: Context): CastOptions {
        val buttonActions = mutableListOf(
                MediaIntentReceiver.ACTION_SKIP_NEXT,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_STOP_CASTING
        )

        // Indices into buttonActions for the compact notification: 1 and 2 select toggle playback
        // and stop casting, so skip next is left out of compact mode.
        val compatButtonActionsIndices = intArrayOf(1, 2)

        val notificationOptions = NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        val mediaOptions = CastMediaOptions.Builder()
                .setImagePicker(ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        return CastOptions.Builder()
                .setReceiverApplicationId(appContext.getString(R.string.app_id))
                .setCastMediaOptions(mediaOptions)
                .build()
    }

    /**
     * Returning null adds no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null

    private class ImagePickerImpl: ImagePicker() {
        override fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage {
            // Null metadata or metadata without images falls through to the placeholder, so a
            // WebImage is always returned.
            return if (mediaMetadata != null && mediaMetadata.hasImages()) {
                val images = mediaMetadata.images
                // A single image serves every hint type. With two or more, hint type 0 gets the
                // first and any other type gets the second, so images past index 1 are never
                // picked.
                if (images.size == 1) {
                    images[0]
                } else if (imageHints.type == 0) {
                    images[0]
                } else {
                    images[1]
                }
            } else {
                WebImage(Uri.parse("https://s3.amazonaws.com/odd-ots/images/placeholder_grayscale_1x1.jpg"))
            }
        }
    }
}
