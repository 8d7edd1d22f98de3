package com.pelratro.word4

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.pelratro.word4.Harness.all
import com.pelratro.word4.Harness.click
import com.pelratro.word4.Harness.image
import com.pelratro.word4.view.GameStage
import com.pelratro.word4.view.LevelsStage
import com.pelratro.word4.view.StartStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GdxGameTest {

    @Test
    fun startShowsStartScreenWithDefaultLevels() {
        val game = Harness.fresh()
        val levels = levelsSingleton.levelsData.dataEasy.levels
        assertEquals(2682, levels.size)
        assertEquals((0..9).toList(), levels.indices.filter { levels[it].opened })
        assertTrue(Harness.stage<StartStage>() === game.mainScreen.startStage)
        click(game.mainScreen.startStage.image("imgs/btn_play.png"))
        assertEquals(2682, Harness.stage<LevelsStage>().root.all<ImageTextButton>().size)
    }
}
