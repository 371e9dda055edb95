/*
 * Loads one video by id with the relationships of Constants.VIDEO_RELATIONSHIP_INCLUDE and
 * publishes the video, or the load error, to the subscribed Presentable.
 */
package com.zalredex.oddnext.videodetail

import android.content.Context

import com.zalredex.oddnext.lib.Constants
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterSuccess

import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A single object, so all callers share its one subscriber.
 */
object VideoDetailPresenter : Presenter() {

    data class PresentVideoSuccess(val video: OddVideo) : PresenterSuccess

    fun presentVideo(context: Context, id: String) {
        // Building and enqueueing happen on the io scheduler, the request itself on OddRequest's
        // executor, and observeOn brings the result to the main thread before publish; every call
        // starts a new request.
        RxOddCall.observableFrom<OddVideo> { callback ->
            OddRequest.Builder(context, OddResourceType.VIDEO)
                    .resourceId(id)
                    .include(Constants.VIDEO_RELATIONSHIP_INCLUDE)
                    .build()
                    .enqueueRequest(callback)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { publish(PresentVideoSuccess(it)) },
                        { publishDataLoadError(it) }
                )
    }
}
