/*
 * On click, reads the label's current text, strips all whitespace and passes the result to
 * GameStage.wordClicked.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class HorizontalWidgetClickListener(private var lbl: Label, private var stage: GameStage, horizontalWidget: HorizontalGroup) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        val s = lbl.text.toString()
        // "\\s" matches spaces, tabs and newlines, so a label showing "C A T" is sent as "CAT".
        stage.wordClicked(s.replace("\\s".toRegex(), ""))
    }
}
