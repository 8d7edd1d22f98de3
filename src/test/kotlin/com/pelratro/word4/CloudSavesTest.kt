/*
 * Checks cloud snapshots with a GameServiceStub whose snapshots appear as local files named by the
 * day's date: a credit writes a snapshot matching the local save, the start screen lists it, and
 * loading it restores progress, while an unreadable snapshot leaves progress alone and still hides
 * the loader.
 */
package com.pelratro.word4

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.pelratro.word4.Harness.click
import com.pelratro.word4.stubs.GameServiceStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.mockito.Mockito.clearInvocations
import org.mockito.Mockito.timeout
import org.mockito.Mockito.verify
import java.text.SimpleDateFormat
import java.util.Date

class CloudSavesTest {
    private val today = SimpleDateFormat("ddMMyy").format(Date())
    private val snapshot get() = Gdx.files.local("snapshots/$today")
    private lateinit var game: GdxGame

    @Before
    fun startWithTheGameService() {
        Harness.fresh()
        game = Harness.start { it.gsClient = GameServiceStub() }
    }

    @Test
    fun aCreditIsSavedToTheCloudListedAndLoadedBack() {
        game.onRewarded()
        // Polls until the snapshot has the local save's length, so contents are compared only once
        // it is fully written.
        Harness.waitUntil { snapshot.exists() && snapshot.length() == Gdx.files.local("savedData.json").length() }
        assertEquals(Gdx.files.local("savedData.json").readString(), snapshot.readString())

        val start = game.mainScreen.startStage
        click(start.menuTable.children[5])
        Harness.waitUntil { start.gameStatesTable.hasChildren() }
        val save = start.gameStatesTable.children.single() as ImageTextButton
        assertEquals("Сохранение: ${today.substring(0, 2)}.${today.substring(2, 4)}.${today.substring(4)}", save.text.toString())

        // An off value that only the load can bring back to 25.
        levelsSingleton.levelsData.dataEasy.gold = 999
        // Clears earlier showLoader calls so the verify matches only this load's.
        clearInvocations(game.callback)
        click(save)
        verify(game.callback, timeout(5000)).showLoader(false)
        assertEquals(25, levelsSingleton.levelsData.dataEasy.gold)
        assertEquals(25, Harness.savedData().dataEasy.gold)
    }

    @Test
    fun anInvalidSnapshotLeavesProgressAsItWasAndHidesTheLoader() {
        val progress = levelsSingleton.levelsData
        Gdx.files.local("snapshots/bad").writeString("not a save", false)
        clearInvocations(game.callback)
        game.loadFromCloud("bad")
        verify(game.callback).showLoader(true)
        verify(game.callback, timeout(5000)).showLoader(false)
        // The same object shows the bad data never replaced progress.
        assertSame(progress, levelsSingleton.levelsData)
    }
}
