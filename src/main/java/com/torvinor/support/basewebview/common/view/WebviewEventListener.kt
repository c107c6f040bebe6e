package com.torvinor.support.basewebview.common.view

/**
 * Hears a web page's loading: started, then finished or failed.
 */
interface WebviewEventListener {
    fun startLoadingAnimation()
    fun loadingSuccessAnimation()
    fun loadingErrorAnimation()
}
