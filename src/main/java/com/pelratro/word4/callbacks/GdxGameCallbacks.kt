/*
 * Host services the game can request: loader, rewarded video, purchase by sku, banners, sharing,
 * rating, feedback, other apps and error toasts.
 */
package com.pelratro.word4.callbacks

/**
 * What the game calls on the platform.
 */
interface GdxGameCallbacks {
    fun loadPurchases()
    fun showLoader(show: Boolean)
    fun watchVideo()
    fun purchase(sku: String)
    fun showSmallBanner()
    fun hideBanner()
    fun showBigBanner()
    fun shareApp()
    fun rateApp()
    fun feedback()
    fun moreApps()
    fun showErrorToast(msg: String?)
}
