/*
 * On click, logs the event and passes the index and button given at construction to
 * GameStage.charClicked, then runs the base ClickListener handling.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class FullUiButtonClickListener(private val i: Int, private val keyBtn: ImageTextButton, private val stage: GameStage) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Gdx.app.log("ext", "click")
        stage.charClicked(i, keyBtn)
        super.clicked(event, x, y)
    }
}
