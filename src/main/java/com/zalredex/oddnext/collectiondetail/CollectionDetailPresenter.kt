/*
 * Loads a collection by id along with any nested collections listed among its entities, then
 * publishes both as one success result or as a load error. The first request also includes the
 * featured and entity relationships, and every entity of collection type is then fetched on its
 * own. Requests run on the IO scheduler, and results reach the presenter's publish methods on the
 * main thread.
 */
package com.zalredex.oddnext.collectiondetail

import android.content.Context

import com.zalredex.oddnext.lib.extensions.hasNestedCollections
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterSuccess

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

object CollectionDetailPresenter : Presenter() {

    /**
     * The sub-collections keep the order their entities have in the parent's entity relationship.
     */
    data class PresentDetailSuccess(val collection: OddCollection, val subCollections: List<OddCollection>) : PresenterSuccess

    private fun fetchOddCollection(context: Context, id: String): Observable<OddCollection> {
        return RxOddCall.observableFrom(Action1 { continuation ->
            OddRequest.Builder(context, OddResourceType.COLLECTION)
                    .resourceId(id)
                    .include("${OddCollection.RELATIONSHIPS.FEATURED},${OddCollection.RELATIONSHIPS.ENTITIES}")
                    .build()
                    .enqueueRequest(continuation)
        })
    }

    /**
     * Returns an observable for each nested collection
     */
    internal fun fetchSubCollectionEntities(context: Context, collection: OddCollection): List<Observable<OddCollection>> {
        return collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.ENTITIES)
                .filter { it.type == OddResourceType.COLLECTION }
                .map { fetchOddCollection(context, it.id) }
    }

    fun presentDetail(context: Context, id: String) {
        // Both the zipWith below and the flatMap of subColls subscribe to this observable.
        val coll = fetchOddCollection(context, id)
        val subColls = coll.flatMap {
            if (it.hasNestedCollections(OddCollection.RELATIONSHIPS.ENTITIES)) {
                // Zip waits for every sub-collection fetch, and its function receives the values
                // untyped, hence the casts. An error from any one fetch fails the whole chain.
                Observable.zip(
                        fetchSubCollectionEntities(context, it),
                        { it.map { it as OddCollection } }
                )
            } else {
                // An empty list still emits once, so the zipWith below can pair it with the
                // collection.
                Observable.just(listOf<OddCollection>())
            }
        }
        // Each emission becomes a pair and then a PresentDetailSuccess. Any error in the chain
        // goes to publishDataLoadError.
        coll.zipWith(subColls,
                { collection: OddCollection, subCollections: List<OddCollection> -> Pair(collection, subCollections) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { publish(PresentDetailSuccess(it.first, it.second)) },
                        { publishDataLoadError(it) }
                )
    }
}
