/*
 * Pages through a set of featured resources, building a new FeaturedResourceSlideFragment for each
 * position and filling its arguments from that resource. Id and type are always stored. Title and
 * image are set for collections, videos and promotions, and videos also set the video flag and a
 * duration string. FragmentStatePagerAdapter can destroy and recreate these fragments, so
 * everything a slide needs travels in its Bundle.
 */
package com.zalredex.oddnext.featuredresource

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalredex.oddnext.lib.extensions.humanizedDuration

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddResource

import timber.log.Timber

class FeaturedResourceSliderAdapter(fm: FragmentManager, val items: Set<OddResource>) : FragmentStatePagerAdapter(fm) {
  override fun getItem(position: Int):Fragment {
    // elementAt on a Set walks the set's iteration order from the start on each call, so positions
    // follow that order.
    val item = items.elementAt(position)

    val fragment = FeaturedResourceSlideFragment()

    val args = Bundle()

    args.putString(FeaturedResourceSlideFragment.ARG_ID, item.id)
    args.putString(FeaturedResourceSlideFragment.ARG_TYPE, item.type.toString())

    when (item) {
      is OddCollection -> {
        args.putString(FeaturedResourceSlideFragment.ARG_TITLE, item.title)
        // firstOrNull gives null when there are no images, and the slide then falls back to its
        // placeholder drawable.
        args.putString(FeaturedResourceSlideFragment.ARG_IMAGE, item.images.firstOrNull()?.url)
      }
      is OddVideo -> {
        args.putString(FeaturedResourceSlideFragment.ARG_TITLE, item.title)
        args.putString(FeaturedResourceSlideFragment.ARG_IMAGE, item.images.firstOrNull()?.url)
        args.putBoolean(FeaturedResourceSlideFragment.ARG_VIDEO, true)
        args.putString(FeaturedResourceSlideFragment.ARG_DURATION, item.humanizedDuration())
      }
      is OddPromotion -> {
        args.putString(FeaturedResourceSlideFragment.ARG_TITLE, item.title)
        args.putString(FeaturedResourceSlideFragment.ARG_IMAGE, item.images.firstOrNull()?.url)
      }
      else -> {
        // Any other resource gets only an id and a type, so its slide shows an empty title and the
        // placeholder.
        Timber.d("""getItem - unhandled type type: ${item.type}""")
      }
    }

    fragment.arguments = args
    return fragment
  }

  override fun getCount():Int {
    return items.size
  }
}
