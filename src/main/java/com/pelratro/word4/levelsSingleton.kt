package com.pelratro.word4

import com.pelratro.word4.model.LevelsData

/**
 * The one progress object the games load and save and the stages read and change.
 */
object levelsSingleton {
    /**
     * Must be assigned before any stage reads it; lateinit throws otherwise.
     */
    lateinit var levelsData: LevelsData
}
