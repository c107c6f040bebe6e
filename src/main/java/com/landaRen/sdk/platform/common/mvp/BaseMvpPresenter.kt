package com.landaRen.sdk.platform.common.mvp

import rx.subscriptions.CompositeSubscription

/** A page's logic: its page, its model, and its requests, dropped when the page is destroyed. */
@Suppress("UNCHECKED_CAST")
open class BaseMvpPresenter<V, M : BaseMvpModel>(activity: BaseMvpActivity<*>, model: BaseMvpModel) {

    val mActivity: V = activity as V
    val mModel: M = model as M
    val compositeSubscription = CompositeSubscription()

    open fun onDestroy() {
        compositeSubscription.unsubscribe()
    }
}
