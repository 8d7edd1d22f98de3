// Stand-in for the phone: its ads (banners, rewarded video), billing, share/mail/store intents,
// loader and toasts. Each call logs what the phone would do; nothing is bought here.
package com.pelratro.word4.stubs

import com.badlogic.gdx.Gdx
import com.pelratro.word4.callbacks.ActivityCallbacks
import com.pelratro.word4.callbacks.GdxGameCallbacks

class PlatformStub(private val game: ActivityCallbacks) : GdxGameCallbacks {
    private var smallBannerShown = false

    override fun loadPurchases() = log("loadPurchases: none owned")

    override fun showLoader(show: Boolean) = log("loader ${if (show) "shown" else "hidden"}")

    override fun watchVideo() {
        log("rewarded video watched")
        game.onRewarded()
    }

    override fun purchase(sku: String) = log("purchase($sku): not paid, nothing credited")

    override fun showSmallBanner() {
        if (!smallBannerShown) log("small banner shown")
        smallBannerShown = true
    }

    override fun hideBanner() {
        if (smallBannerShown) log("banner hidden")
        smallBannerShown = false
    }

    override fun showBigBanner() = log("big banner shown")

    override fun shareApp() = log("share intent")

    override fun rateApp() = log("store page opened to rate the app")

    override fun feedback() = log("mail intent")

    override fun moreApps() = log("store page of more apps")

    override fun showErrorToast(msg: String?) = log("toast: $msg")

    private fun log(str: String) = Gdx.app.log("eox", "PlatformStub->\n\t$str")
}
