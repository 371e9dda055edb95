/*
 * Loads a view resource by id, then loads every collection listed in that view's main
 * relationship, and publishes the view together with those collections. The private fetch builds
 * the view request; fetchMainCollectionEntities turns the view's main relationship into one
 * collection request per entry. presentView chains them so the collection requests start only
 * after the view arrives. The combined result is delivered on the main thread as a
 * PresentViewSuccess, and any failure is published as a load error instead.
 */
package com.zalredex.oddnext.main

import android.content.Context

import com.zalredex.oddnext.lib.Constants
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterSuccess

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddView
import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.request.OddCallback
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

object MainViewPresenter : Presenter() {

    /**
     * Payload published on success; collections keep the order of the view's main relationship.
     */
    data class PresentViewSuccess(val view: OddView, val collections: List<OddCollection>) : PresenterSuccess

    /**
     * Requests the view by id with the main-view relationships included, so that the returned view
     * carries the related resources that fetchMainCollectionEntities reads.
     */
    private fun fetchOddView(context: Context, id: String): Observable<OddView> =
            RxOddCall.observableFrom<OddView>(Action1<OddCallback<OddView>> { oddCallback: OddCallback<OddView> ->
                OddRequest.Builder(context, OddResourceType.VIEW)
                        .resourceId(id)
                        .include(Constants.MAIN_VIEW_RELATIONSHIP_INCLUDE)
                        .build().enqueueRequest(oddCallback)
            })


    fun fetchMainCollectionEntities(context: Context, view: OddView): List<Observable<OddCollection>> {
        val mainCollections = view.getIncludedByRelationship(Constants.MAIN_VIEW_RELATIONSHIP_MAIN)
        // Entries of any other type are dropped, so a main relationship holding two collections
        // and one video yields two requests.
        return mainCollections.filter { it.type == OddResourceType.COLLECTION }
                .map { resource: OddResource ->
                    RxOddCall.observableFrom<OddCollection>(Action1<OddCallback<OddCollection>> { oddCallback: OddCallback<OddCollection> ->
                        OddRequest.Builder(context, OddResourceType.COLLECTION)
                                .resourceId(resource.id)
                                .include("${OddCollection.RELATIONSHIPS.FEATURED},${OddCollection.RELATIONSHIPS.ENTITIES}")
                                .build().enqueueRequest(oddCallback)
                    })
                }
    }

    fun presentView(context: Context, id: String) {
        val viewObservable = fetchOddView(context, id)

        val mainCollectionsObservable: Observable<List<OddCollection>> = viewObservable.flatMap { view: OddView ->
            // Zip over no collections completes without a value, so that case gets an empty list.
            Observable.zip(fetchMainCollectionEntities(context, view), { args -> args.asList().map { it as OddCollection } })
                    .defaultIfEmpty(listOf())
        }

        // A failure in the view request or in any collection request goes to the error handler,
        // and no success is published.
        viewObservable.zipWith(mainCollectionsObservable, { view: OddView, collections: List<OddCollection> ->
            Pair(view, collections)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (view, collections): Pair<OddView, List<OddCollection>> ->
                    publish(PresentViewSuccess(view, collections))
                }, { exception: Throwable ->
                    publishDataLoadError(exception)
                })
    }
}
