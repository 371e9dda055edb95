/*
 * Loads the OddConfig, uses its homepage entry to load that OddView with its included
 * relationships, and publishes the result. A success goes out as PresentMainViewSuccess and a
 * failure through publishDataLoadError. After the first success the config is cached in this
 * singleton, so later loads only request the view until reset clears it.
 */
package com.zalredex.oddnext.splash

import android.content.Context
import com.zalredex.oddnext.lib.Constants
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterSuccess
import io.lanlerix.device.model.OddConfig
import io.lanlerix.device.model.OddView
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Presenter that fetches the OddConfig and its homepage OddView.
 * This uses OddRequest directly.
 */
@Suppress("StaticFieldLeak")
object SplashPresenter : Presenter() {
    // Cached after the first successful fetch, cleared on reset
    private var config: OddConfig? = null

    private fun fetchOddConfig(context: Context): Observable<OddConfig> {
        // A cached config is replayed with Observable.just instead of making a network call.
        return when (config) {
            null -> RxOddCall.observableFrom<OddConfig> { callback ->
                OddRequest.Builder(context, OddResourceType.CONFIG)
                        .build()
                        .enqueueRequest(callback)
            }
            else -> Observable.just(config)
        }
    }

    internal fun fetchOddView(context: Context, config: OddConfig): Observable<OddView> {
        // The config maps view names to ids. Without a homepage entry the chain fails with an
        // error that lists the available views, and that error reaches publishDataLoadError.
        val viewId = config.views["homepage"]
        return if (viewId != null) {
            RxOddCall.observableFrom { callback ->
                OddRequest
                        .Builder(context, OddResourceType.VIEW)
                        .resourceId(viewId)
                        .include(Constants.MAIN_VIEW_RELATIONSHIP_INCLUDE)
                        .build()
                        .enqueueRequest(callback)
            }
        } else {
            Observable.error(Exception("No config view ${config.views}"))
        }
    }

    fun presentMainView(context: Context) {
        val configObservable: Observable<OddConfig> = fetchOddConfig(context)
        val viewObservable: Observable<OddView> = configObservable
                .flatMap { config -> fetchOddView(context, config) }
        // Zipping the config with the view keeps both in one result, so the success handler can
        // store the config that produced the homepage. The requests run on the io scheduler and
        // the results arrive on the main thread.
        configObservable.zipWith(viewObservable, Func2<OddConfig, OddView, Pair<OddConfig, OddView>> { config, view -> Pair(config, view) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { (loadedConfig, homepage) ->
                            config = loadedConfig
                            publish(PresentMainViewSuccess(homepage))
                        },
                        { publishDataLoadError(it) }
                )
    }

    data class PresentMainViewSuccess(val mainView: OddView) : PresenterSuccess

    override fun reset() {
        super.reset()
        config = null
    }
}
