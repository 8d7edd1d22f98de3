/*
 * Plays level one through the real UI and checks typing, key reuse, repeat finds, star thresholds
 * and their saving, hints and their gold cost, buy buttons and going back. Each test starts from
 * fresh progress with a spied game service client so leaderboard and achievement calls can be
 * verified.
 */
package com.pelratro.word4

import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.pelratro.word4.Harness.all
import com.pelratro.word4.Harness.click
import com.pelratro.word4.Harness.image
import com.pelratro.word4.view.GameStage
import com.pelratro.word4.view.LevelsStage
import de.golfgl.gdxgamesvcs.NoGameServiceClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.mockito.Mockito.never
import org.mockito.Mockito.spy
import org.mockito.Mockito.verify

/** Level 1 (index 0): ПРОГРАММА, 12 words. */
class GameStageTest {
    /**
     * Listed in the same order as the stage's word rows, so an index here names a row.
     */
    private val words = listOf("ГРАММ", "ПАРА", "МАМА", "РАМА", "ГОРА", "ПОРА", "МОРГ", "ГАММА", "ПАРОМ", "ГРОМ", "РОГ", "МАГ")
    private val client = spy(NoGameServiceClient())
    private lateinit var stage: GameStage
    private lateinit var levelButtons: List<ImageTextButton>

    @Before
    fun openLevelOne() {
        Harness.fresh()
        Harness.start { it.gsClient = client }
        click(Harness.game.mainScreen.startStage.image("imgs/btn_play.png"))
        levelButtons = Harness.stage<LevelsStage>().root.all()
        click(levelButtons[0])
        stage = Harness.stage()
    }

    private fun type(word: String) {
        val used = HashSet<Int>()
        word.forEach { c ->
            val i = stage.keys.indices.first { it !in used && stage.keys[it].text.toString() == c.toString() }
            used += i
            click(stage.keys[i])
        }
    }

    private fun label(word: String) = stage.wordLabels[words.indexOf(word)].text.toString()

    private val level get() = levelsSingleton.levelsData.dataEasy.levels[0]

    @Test
    fun typingALevelWordFindsIt() {
        assertEquals(words.map { w -> w.map { "*" }.joinToString(" ") }, stage.wordLabels.map { it.text.toString() })
        type("ГРОМ")
        assertEquals("Г Р О М", label("ГРОМ"))
        // МОРГ uses the same letters but stays hidden.
        assertEquals("* * * *", label("МОРГ"))
        assertEquals("", stage.typedWordLabel.text.toString())
        type("Г")
        assertEquals("Г", stage.typedWordLabel.text.toString())
    }

    @Test
    fun aKeyCannotBeUsedTwiceAndBackspaceFreesIt() {
        // keys[0] is П, the key word's first letter.
        click(stage.keys[0])
        click(stage.keys[0])
        assertEquals("П", stage.typedWordLabel.text.toString())
        click(stage.image("imgs/btn_backspace.png"))
        assertEquals("", stage.typedWordLabel.text.toString())
        click(stage.keys[0])
        assertEquals("П", stage.typedWordLabel.text.toString())
    }

    @Test
    fun aWordFoundTwiceCountsOnce() {
        listOf("ГРОМ", "РОГ", "МАГ", "ГРОМ").forEach { type(it) }
        assertEquals("", stage.typedWordLabel.text.toString())
        assertTrue(stage.root.all<Label>().any { it.text.toString() == "Уже найдено" })
        // Three of twelve found is under a third, so no star yet; the fourth find makes 4 × 3 ≥ 12
        // and gives one.
        assertEquals(0, level.stars)
        // Renders frames so the one-second fade ends and the message is removed.
        Harness.render(80)
        assertFalse(stage.root.all<Label>().any { it.text.toString() == "Уже найдено" })
        type("МОРГ")
        assertEquals(1, level.stars)
    }

    @Test
    fun starsByThirdsAreStoredTotalledOpenTheNextLevelOnceAndAreSaved() {
        val data = levelsSingleton.levelsData.dataEasy
        words.forEachIndexed { i, word ->
            type(word)
            // (i + 1) * 3 / 12 in integers gives the stars after i + 1 finds: 1 from the fourth, 2
            // from the eighth, 3 at the twelfth.
            val stars = if (i == 11) 3 else (i + 1) * 3 / 12
            assertEquals(stars, level.stars)
            assertEquals(stars, data.stars)
            if (i == 3) {
                verify(client).submitToLeaderboard("YOUR_LEADERBOARD_ID", 1, "Score")
                assertEquals(1, Harness.savedData().dataEasy.levels[0].stars)
            }
        }
        // Only the first star opened a level: the ten open at start plus index 10.
        assertEquals((0..10).toList(), data.levels.indices.filter { data.levels[it].opened })
        // Level buttons are numbered from one.
        assertEquals("11", levelButtons[10].text.toString())
        verify(client).submitToLeaderboard("YOUR_LEADERBOARD_ID", 3, "Score")
        verify(client).unlockAchievement("YOUR_ACHIEVEMENT_ID")
        assertEquals(3, Harness.savedData().dataEasy.stars)
    }

    @Test
    fun aHintCostsFiveGoldAndRevealsALetterUntilTheWordIsFound() {
        levelsSingleton.levelsData.dataEasy.gold = 32
        click(stage.wordLabels[0].parent)
        assertTrue(stage.tipsTable.isVisible)
        val useLetter = stage.image("imgs/btn_use_letter.png")
        click(useLetter)
        assertEquals("Г * * * *", label("ГРАММ"))
        // Each letter costs 5: 32 becomes 27, and four more uses finish ГРАММ with 7 left.
        assertEquals(27, levelsSingleton.levelsData.dataEasy.gold)
        repeat(4) { click(useLetter) }
        assertEquals("Г Р А М М", label("ГРАММ"))
        assertFalse(stage.tipsTable.isVisible)
        click(stage.wordLabels[0].parent)
        // A found row no longer opens the tips.
        assertFalse(stage.tipsTable.isVisible)

        // ПАРА, МАМА and РАМА show the same mask; tapping row 3 must hint РАМА, not the first
        // match.
        click(stage.wordLabels[3].parent)
        click(useLetter)
        assertEquals("Р * * *", label("РАМА"))
        assertEquals("* * * *", label("ПАРА"))
        assertEquals(2, Harness.savedData().dataEasy.gold)
        click(stage.wordLabels[1].parent)
        // 2 gold is under the price, so nothing is revealed and the buy overlay replaces the tips.
        click(useLetter)
        assertEquals(2, levelsSingleton.levelsData.dataEasy.gold)
        assertEquals("* * * *", label("ПАРА"))
        assertFalse(stage.tipsTable.isVisible)
        assertTrue(stage.buyTable.isVisible)
    }

    @Test
    fun buyButtonsSendTheirSkus() {
        click(stage.image("imgs/buy_coins.png"))
        assertTrue(stage.buyTable.isVisible && stage.isAnyTableVisible)
        listOf("imgs/buy_1000_coins.png", "imgs/buy_2500_coins.png", "imgs/buy_5000_coins.png", "imgs/watch_video.png")
                .forEach { click(stage.image(it)) }
        listOf("gold_1000", "gold_2500", "gold_5000").forEach { verify(Harness.callback).purchase(it) }
        // The video sku reaches watchVideo instead of purchase.
        verify(Harness.callback, never()).purchase("watchVideo")
        verify(Harness.callback).watchVideo()
        click(stage.image("imgs/close.png"))
        assertFalse(stage.buyTable.isVisible || stage.isAnyTableVisible)
    }

    @Test
    fun backReturnsToTheLevelsList() {
        click(stage.image("imgs/btn_back_game.png"))
        assertTrue(Harness.stage<Stage>() is LevelsStage)
    }
}
