/*
 * Turns a search query into a published outcome for whoever listens to this singleton presenter.
 * fetchSearch wraps an enqueued search request in an Observable, and presentSearch subscribes to
 * it. It then publishes PresentSearchSuccess, PresentEmptyResults or a data load error.
 */
package com.zalredex.oddnext.search

import android.content.Context

import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterSuccess

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object SearchViewPresenter : Presenter() {
  private fun fetchSearch(context: Context, query: String): Observable<LinkedHashSet<OddResource>> {
    return RxOddCall.observableFrom {
      val request = OddRequest
        .Builder(context, OddResourceType.SEARCH)
        .query(query)
        .build()

      request.enqueueRequest(it)
    }
  }

  fun presentSearch(context: Context, query: String?) {
    // Null or whitespace-only queries such as "  " publish empty results without making a request.
    if (query == null || query.isBlank()) {
      publish(PresentEmptyResults())
      return
    }

    // The request runs on the io scheduler, and results are delivered on the main thread so
    // listeners can update views directly.
    fetchSearch(context, query)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ results ->
        if (results.isEmpty()) {
          // A successful response with no resources is reported the same way as a blank query.
          publish(PresentEmptyResults())
        } else {
          publish(PresentSearchSuccess(results))
        }
      }, {
        // Any failure of the request is published as a data load error instead of a success.
        publishDataLoadError(it)
      })
  }

  data class PresentSearchSuccess(val results: LinkedHashSet<OddResource>): PresenterSuccess

  class PresentEmptyResults: PresenterSuccess
}
