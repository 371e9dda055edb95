package com.zalredex.oddnext.lib.ui

import android.content.Context

import com.devbrackets.android.exomedia.ui.widget.VideoControls

/**
 * The controls of the video detail's player.
 */
class CustomVideoControls(context: Context) : VideoControls(context)
