/*
 * Runnable that detaches the held label from its scene2d parent.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.scenes.scene2d.ui.Label

internal class LabelRemover(private val label: Label) : Runnable {

    override fun run() {
        label.remove()
    }
}
