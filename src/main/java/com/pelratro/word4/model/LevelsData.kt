package com.pelratro.word4.model

class LevelsData {
    var dataEasy = DataEasy()
    /**
     * Index into dataEasy.levels; the level number shown is this plus one.
     */
    var currentLevel = 0
    /**
     * 1f is sound on, 0f sound off.
     */
    var volume = 1f
    /**
     * The day the daily bonus was last taken, as StartStage's rewardDay.
     */
    var rewardDate = 0
    var noAdsTableShowed = false
}
