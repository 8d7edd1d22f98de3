/*
 * End-to-end checks of the game through the harness, each starting from fresh or restarted state:
 * how progress is defaulted, saved, reloaded and credited, how navigation, menus and the back key
 * move between the start, levels and game stages, and which platform and game service calls each
 * action reaches. Several tests restart the game to prove a value was persisted, not just held in
 * levelsSingleton.
 */
package com.pelratro.word4

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.pelratro.word4.Harness.all
import com.pelratro.word4.callbacks.GdxGameCallbacks
import com.pelratro.word4.Harness.click
import com.pelratro.word4.Harness.image
import com.pelratro.word4.view.GameStage
import com.pelratro.word4.view.LevelsStage
import com.pelratro.word4.view.StartStage
import de.golfgl.gdxgamesvcs.IGameServiceClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.atLeastOnce
import org.mockito.Mockito.doNothing
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.spy
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import java.util.Date

class GdxGameTest {

    /**
     * Presses play and returns every level button on the levels stage, in order.
     */
    private fun levelButtons(): List<ImageTextButton> {
        click(Harness.game.mainScreen.startStage.image("imgs/btn_play.png"))
        return Harness.stage<LevelsStage>().root.all()
    }

    @Test
    fun startShowsStartScreenWithDefaultLevels() {
        val game = Harness.fresh()
        val levels = levelsSingleton.levelsData.dataEasy.levels
        assertEquals(2682, levels.size)
        // Defaults open exactly the first ten levels.
        assertEquals((0..9).toList(), levels.indices.filter { levels[it].opened })
        assertSame(game.mainScreen.startStage, Harness.stage<StartStage>())
        // One button per level.
        assertEquals(2682, levelButtons().size)
    }

    @Test
    fun iosGameStartsTheSameWay() {
        Harness.reset()
        val game = IOSGdxGame()
        game.callback = mock(GdxGameCallbacks::class.java)
        Harness.startGame(game) { game.SCREEN_INIT }
        assertEquals(2682, levelsSingleton.levelsData.dataEasy.levels.size)
        assertTrue(Harness.stage<StartStage>() === game.mainScreen.startStage)
    }

    @Test
    fun progressIsSavedAndReadBackAtTheNextStart() {
        val game = Harness.fresh()
        levelsSingleton.levelsData.apply {
            currentLevel = 3; volume = 0f; rewardDate = 5; noAdsTableShowed = true
            dataEasy.gold = 7; dataEasy.stars = 2; dataEasy.levels[15].opened = true; dataEasy.levels[2].stars = 2
        }
        game.saveToLocal()
        Harness.waitSaved()
        // Restarting reads the file back, so each value here went through save and load.
        Harness.start()
        levelsSingleton.levelsData.apply {
            assertEquals(listOf(3, 0f, 5, true), listOf(currentLevel, volume, rewardDate, noAdsTableShowed))
            assertEquals(listOf(7, 2, 2682, true, 2), listOf(dataEasy.gold, dataEasy.stars, dataEasy.levels.size,
                    dataEasy.levels[15].opened, dataEasy.levels[2].stars))
        }

        // A cut-off JSON file must fall back to default progress instead of failing the start.
        Gdx.files.local("savedData.json").writeString("{\"dataEasy\": [", false)
        Harness.start()
        assertEquals(2682, levelsSingleton.levelsData.dataEasy.levels.size)
        assertEquals(10, levelsSingleton.levelsData.dataEasy.levels.count { it.opened })
    }

    @Test
    fun purchasesAndRewardCreditGoldAndSave() {
        val game = Harness.fresh()
        game.on1000GoldPurchased()
        game.on2500GoldPurchased()
        game.on5000GoldPurchased()
        game.onRewarded()
        // 1000 + 2500 + 5000 plus the rewarded 25 makes 8525.
        assertEquals(8525, levelsSingleton.levelsData.dataEasy.gold)
        assertEquals(8525, Harness.savedData().dataEasy.gold)
    }

    @Test
    fun aSaveThatCannotWriteOrReadItsFileEndsWithoutAnUncaughtError() {
        val game = Harness.fresh()
        Harness.reset()
        val file = Gdx.files.local("savedData.json")
        val uncaught = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // A directory in the save file's place makes writing and reading it fail.
            file.mkdirs()
            game.saveToLocal()
            game.saveToCloud()
            // Each save must still clear its in-progress flag.
            Harness.waitUntil { !game.isSaveToLocalProgress }
            assertFalse(game.isSaveToLocalProgress)

            val ios = IOSGdxGame().apply { callback = mock(GdxGameCallbacks::class.java) }
            Harness.startGame(ios) { ios.SCREEN_INIT }
            ios.saveToLocal()
            ios.saveToCloud()
            Harness.waitUntil { !ios.isSaveToLocalProgress }
            assertFalse(ios.isSaveToLocalProgress)
            // Leaves time for work on other threads to throw before checking that nothing reached
            // the uncaught handler.
            Thread.sleep(200)
            assertEquals(listOf<Throwable>(), uncaught)
        } finally {
            // Restores the handler and removes the directory even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
            file.deleteDirectory()
        }
    }

    @Test
    fun closingWhileAssetsLoadStillReleasesThem() {
        Harness.reset()
        val game = GdxGame()
        game.callback = mock(GdxGameCallbacks::class.java)
        // Disposing right after create, while assets may still be queued, must unload everything.
        game.create()
        game.dispose()
        assertEquals(0, game.assets.manager.loadedAssets)
    }

    @Test
    fun showingTheMainScreenAgainStartsOverOnTheStartScreen() {
        val game = Harness.fresh()
        levelButtons()
        game.mainScreen.hide()
        game.mainScreen.show()
        game.mainScreen.setDbCallbackForGameStage(game)
        game.mainScreen.setGpgsBillingCallbackForStages(game)
        // Reshowing must not pile up input processors.
        assertEquals(2, Harness.multiplexer.processors.size)
        assertSame(game.mainScreen.startStage, Harness.stage<StartStage>())
        levelButtons()
        assertTrue(Harness.stage<Stage>() is LevelsStage)
    }

    @Test
    fun anOpenedLevelStartsTheGameAndAClosedOneDoesNothing() {
        Harness.fresh()
        val buttons = levelButtons()
        // Index 10 is still closed, so the click is ignored; index 4 is open and becomes current.
        click(buttons[10])
        assertTrue(Harness.stage<Stage>() is LevelsStage)
        click(buttons[4])
        assertEquals(4, levelsSingleton.levelsData.currentLevel)
        assertTrue(Harness.stage<Stage>() is GameStage)
    }

    @Test
    fun startMenuItemsReachTheirCallbacks() {
        val game = Harness.fresh()
        val start = game.mainScreen.startStage
        val items = start.menuTable.children.map { it as ImageTextButton }
        // Items 0, 1, 3 and 4 together reach share, rate, feedback and more apps; item 2 is the
        // no-ads item.
        listOf(0, 1, 3, 4).forEach { click(items[it]) }
        verify(game.callback).shareApp()
        verify(game.callback).rateApp()
        verify(game.callback).feedback()
        verify(game.callback).moreApps()

        // The no-ads item first shows its explanation table without buying; once OK has stored
        // noAdsTableShowed, the item purchases "no_ads" directly.
        click(items[2])
        assertTrue(start.noAdsMenuTable.isVisible)
        verify(game.callback, never()).purchase("no_ads")
        click(start.image("imgs/btn_ok.png"))
        assertTrue(Harness.savedData().noAdsTableShowed)
        click(items[2])
        assertFalse(start.noAdsMenuTable.isVisible)
        verify(game.callback).purchase("no_ads")
    }

    @Test
    fun dailyBonusGivesFiveGoldOnceADay() {
        val game = Harness.fresh()
        click(game.mainScreen.startStage.image("imgs/get_reward_btn.png"))
        assertEquals(5, levelsSingleton.levelsData.dataEasy.gold)
        val saved = Harness.savedData()
        assertEquals(5, saved.dataEasy.gold)
        // rewardDate packs the day as year × 10000 + month × 100 + day, using Date's fields: years
        // counted from 1900 and months from 0.
        assertEquals(Date().run { year * 10000 + month * 100 + date }, saved.rewardDate)
        Harness.start()
        // After a restart the stored date keeps the bonus hidden.
        assertFalse(Harness.game.mainScreen.startStage.rewardTable.isVisible)
    }

    @Test
    fun soundButtonTurnsSoundOffAndOn() {
        val game = Harness.fresh()
        val volume = game.mainScreen.startStage.image("imgs/btn_sound_on.png")
        click(volume)
        assertEquals(0f, levelsSingleton.levelsData.volume)
        // The button's image switches to the sound-off texture.
        assertSame(game.assets.getImg("imgs/btn_sound_off.png"), (volume.drawable as TextureRegionDrawable).region.texture)
        click(volume)
        assertEquals(1f, levelsSingleton.levelsData.volume)
    }

    @Test
    fun backKeyClosesAWindowElseGoesOneStageBackAndExitsFromTheStartScreen() {
        val game = Harness.fresh()
        val start = game.mainScreen.startStage
        // BACK is fed to the input multiplexer like a key press.
        fun back() = Harness.multiplexer.keyDown(Input.Keys.BACK)

        // Back closes an open window first, then steps from game to levels to start one stage at a
        // time, and exits only from the start screen.
        click(start.image("imgs/btn_menu.png"))
        assertTrue(start.menuTable.isVisible)
        back()
        assertFalse(start.menuTable.isVisible)
        assertSame(start, Harness.stage<StartStage>())

        click(levelButtons()[0])
        val gameStage = Harness.stage<GameStage>()
        click(gameStage.image("imgs/buy_coins.png"))
        back()
        assertFalse(gameStage.buyTable.isVisible)
        assertSame(gameStage, Harness.stage<GameStage>())
        back()
        assertTrue(Harness.stage<Stage>() is LevelsStage)
        back()
        assertSame(start, Harness.stage<StartStage>())

        // A spy with exit stubbed lets the call be verified without ending the run; the real app
        // is restored after.
        val app = spy(Gdx.app)
        doNothing().`when`(app).exit()
        Gdx.app = app
        try {
            back()
            verify(app).exit()
        } finally {
            Gdx.app = Harness.app
        }
    }

    @Test
    fun smallBannerOnlyOnTheGameScreenAndBigBannerEveryFifthTime() {
        val game = Harness.fresh()
        verify(game.callback, never()).showSmallBanner()
        val buttons = levelButtons()
        click(buttons[0])
        verify(game.callback).showSmallBanner()
        // Three more returns and reopenings show no big banner; the fourth return from a level
        // does.
        repeat(3) {
            click(Harness.stage<GameStage>().image("imgs/btn_back_game.png"))
            verify(game.callback, never()).showBigBanner()
            click(buttons[0])
        }
        click(Harness.stage<GameStage>().image("imgs/btn_back_game.png"))
        verify(game.callback).showBigBanner()
        verify(game.callback, atLeastOnce()).hideBanner()
    }

    @Test
    fun gameServiceButtonsAndLifecycleReachTheClient() {
        val client = mock(IGameServiceClient::class.java)
        // With a session reported active, pause and resume reach the client.
        `when`(client.isSessionActive).thenReturn(true)
        Harness.fresh()
        val game = Harness.start { it.gsClient = client }
        levelButtons()
        val levels = Harness.stage<LevelsStage>()
        click(levels.image("imgs/btn_achiv.png"))
        click(levels.image("imgs/btn_raiting.png"))
        verify(client).showAchievements()
        verify(client).showLeaderboards("YOUR_LEADERBOARD_ID")
        game.pause()
        verify(client).pauseSession()
        game.resume()
        // Two resumeSession calls in all are expected by now.
        verify(client, org.mockito.Mockito.times(2)).resumeSession()
    }
}
