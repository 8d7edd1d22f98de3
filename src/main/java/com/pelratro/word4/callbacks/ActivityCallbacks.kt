package com.pelratro.word4.callbacks

/**
 * What the platform calls on the game.
 */
interface ActivityCallbacks {
    fun on1000GoldPurchased()
    fun on2500GoldPurchased()
    fun on5000GoldPurchased()
    /**
     * The tests show a reward being saved both locally and to the cloud.
     */
    fun onRewarded()
}
