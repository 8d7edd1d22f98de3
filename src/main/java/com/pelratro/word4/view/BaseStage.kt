/*
 * Abstract scene2d Stage that carries three callback sets, through which a screen reaches the game
 * flow, the data model and platform services such as billing, ads, leaderboards and cloud saves.
 * All three are lateinit, so they must be assigned before the stage's code uses them. Reading one
 * earlier throws UninitializedPropertyAccessException.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.scenes.scene2d.Stage

@Suppress("MemberVisibilityCanPrivate")
abstract class BaseStage : Stage() {

    lateinit var stageCallbacks: StageCallbacks
    lateinit var modelCallbacks: ModelCallbacks
    lateinit var gpgsBillingCallbacks: GpgsBillingCallbacks

     interface StageCallbacks {
        /**
         * Callers that omit the argument play the ordinary click sound, since isWinSound defaults
         * to false.
         */
        fun click(isWinSound: Boolean = false)
        fun updateLevel(index: Int)
        fun startGame()
        fun back()
    }

     interface ModelCallbacks {
        fun getStarCount(): Short
        fun getLevelsCount(): Int
        /**
         * Both getters may return null, so callers must handle the case where the model has no
         * words or key word.
         */
        fun getArrayOfWords(): ArrayList<String>?
        fun getKeyWord(): String?
        fun share()
        fun feedback()
        fun moreApps()
        fun rate()
        fun showSaveMenu()
    }

     interface GpgsBillingCallbacks {
        fun purchase(sku: String)
        fun unlockAchievement(achiev: String)
        fun submitScore(score: Long)
        fun hideSmallBanner()
        fun showSmallBanner()
        fun showBigBanner()
        fun saveToCloud()
        fun loadFromCloud()
        fun saveToLocal()
        fun loadFromCloud(save: String)
        fun showBoard(boardKey: String)
    }
}
