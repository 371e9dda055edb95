/*
 * Converts a dp value to pixels with the system's display metrics rather than the view's own,
 * truncating any fraction.
 */
package com.zalredex.oddnext.lib.extensions

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

fun View.convertDpToPixel(dp: Int): Int {
    val metrics = Resources.getSystem().displayMetrics
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), metrics)
    return px.toInt()
}
