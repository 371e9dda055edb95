/*
 * Shows one slide of a featured-resource pager: a title, an image loaded with Glide, and a play
 * icon for videos, all read from the fragment's arguments bundle. Tapping the image turns the
 * stored id and type into an OddIdentifier and passes it, with the title, to
 * OddRxBusClickHandler.onItemClick. The arguments must be set under the ARG_ keys before the view
 * is created, because both onViewCreated and onClick read them.
 */
package com.zalredex.oddnext.featuredresource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.OddRxBusClickHandler
import com.zalredex.oddnext.lib.ui.LoggingSupportFragment

import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType

import timber.log.Timber

class FeaturedResourceSlideFragment : LoggingSupportFragment(), View.OnClickListener {
  companion object {
    /**
     * Each key is prefixed with the class name, so these keys cannot collide with other entries in
     * the same Bundle.
     */
    val ARG_ID = FeaturedResourceSlideFragment::class.java.name + ".ID"
    val ARG_TYPE = FeaturedResourceSlideFragment::class.java.name + ".TYPE"
    val ARG_TITLE = FeaturedResourceSlideFragment::class.java.name + ".TITLE"
    val ARG_IMAGE = FeaturedResourceSlideFragment::class.java.name + ".IMAGE"
    val ARG_VIDEO = FeaturedResourceSlideFragment::class.java.name + ".VIDEO"
    val ARG_DURATION = FeaturedResourceSlideFragment::class.java.name + ".DURATION"
  }

  override fun onClick(v:View) {
    val extras = arguments
    val id = extras.getString(ARG_ID)
    val type = extras.getString(ARG_TYPE)
    val title = extras.getString(ARG_TITLE)

    // A missing id or type only logs a warning, and the click does nothing.
    if (id != null && type != null) {
      // Enum valueOf throws IllegalArgumentException if the stored string names no OddResourceType
      // constant.
      val identifier = OddIdentifier(id, OddResourceType.valueOf(type))
      OddRxBusClickHandler.onItemClick(v, identifier, title)
    } else {
      Timber.w("onClick undetermined id/type")
    }
  }

  override fun onCreateView(inflater:LayoutInflater?, container:ViewGroup?, savedInstanceState:Bundle?):View? {
    return inflater?.inflate(R.layout.fragment_featured_resource_slide, container, false)
  }

  override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val extras = arguments

    val title = extras.getString(ARG_TITLE) ?: ""
    // The value is either a URL string or a drawable resource id, so its type is Any, and Glide's
    // load accepts both.
    val image = extras.getString(ARG_IMAGE) ?: R.drawable.placeholder_grayscale
    val video = extras.getBoolean(ARG_VIDEO, false)

    if (video) {
      // The icon is only ever made visible here, so non-video slides keep whatever visibility the
      // layout gives it.
      view.findViewById<ImageView>(R.id.fragment_featured_resource_slide_play_icon).visibility = View.VISIBLE
    }

    view.findViewById<TextView>(R.id.fragment_featured_resource_slide_title).text = title

    Glide
            .with(activity)
            .load(image)
            .placeholder(R.drawable.placeholder_grayscale)
            .error(R.drawable.placeholder_grayscale)
            .into(view.findViewById<ImageView>(R.id.fragment_featured_resource_slide_image))

    // Only the image is clickable, not the title or the rest of the slide.
    view.findViewById<ImageView>(R.id.fragment_featured_resource_slide_image)
            .setOnClickListener(this)

    Timber.i("""onCreateView $title $image""")
  }
}
