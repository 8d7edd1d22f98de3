/*
 * Runs a screen that shows one of three stages at a time (start, levels, game), chosen by an
 * integer state, and sends input through a multiplexer that holds a back-key handler plus the
 * active stage. The stages report user actions through the StageCallbacks methods, which move
 * between states with setStageState. That method takes the old stage off the multiplexer and adds
 * the new one. render draws a full-screen background through a fill viewport, then only the active
 * stage through the fit viewport, and shows or hides ads to match. setViewportAndCamera must run
 * before show, which reads both, and the callback setters need show to have created the stages.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Screen
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.viewport.FillViewport
import com.badlogic.gdx.utils.viewport.FitViewport
import com.pelratro.word4.levelsSingleton
import com.pelratro.word4.utils.AssetManager

class MainScreen(val assets: AssetManager) : Screen, BaseStage.StageCallbacks {
    val WIDTH = 1280f
    val HEIGHT = 720f



    lateinit var batch: SpriteBatch
    lateinit var background: Texture
    private lateinit var camera: Camera
    private lateinit var viewport: FitViewport
    private val fillViewport = FillViewport(WIDTH, HEIGHT)

    lateinit var startStage: StartStage
    lateinit private var levelsStage: LevelsStage
    lateinit private var gameStage: GameStage

    /**
     * Active stage: 0 is start, 1 is levels, 2 is game; render and both back paths branch on it.
     */
    private var STAGE_STATE: Int = 0
    /**
     * Counted on start-to-levels and on back() from game; when it reaches 5, render shows a big
     * banner and resets it.
     */
    private var clicks = 0

    private val multiplexer: InputMultiplexer = InputMultiplexer()
    private val clickSound = assets.manager.get("click_sound.wav") as Sound
    private val winSound = assets.manager.get("win_sound.wav") as Sound

    /**
     * Handles the device back key before the active stage sees it; returning false lets the same
     * key event reach that stage too.
     */
    private val backProcessor: InputProcessor = object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            if(keycode == Input.Keys.BACK) {
                // An open window only closes the tables of both stages, and the state stays as it
                // is.
                if(isAnyWindowVisible()) {
                    gameStage.closeAllTables()
                    startStage.closeAllTables()
                    return false
                } else if (STAGE_STATE == 0) {
                    // Only leaving from the start stage consumes the key.
                    Gdx.app.exit()
                    return true
                } else if (STAGE_STATE == 1){
                    setStageState(0, levelsStage)
                    return false
                } else if (STAGE_STATE == 2){
                    setStageState(1, gameStage)
                    return false
                } else {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Needs show to have created the stages, since all three are lateinit; the start stage gets
     * the callbacks but no UI refresh.
     */
    fun setDbCallbackForGameStage(dbCallbacks: BaseStage.ModelCallbacks) {
        gameStage.modelCallbacks = dbCallbacks
        levelsStage.modelCallbacks = dbCallbacks
        startStage.modelCallbacks = dbCallbacks

        gameStage.updateFullUI()
        levelsStage.updateFullUI()
    }

    fun setGpgsBillingCallbackForStages(gpgsBillingCallbacks: BaseStage.GpgsBillingCallbacks){
        gameStage.gpgsBillingCallbacks = gpgsBillingCallbacks
        levelsStage.gpgsBillingCallbacks = gpgsBillingCallbacks
        startStage.gpgsBillingCallbacks = gpgsBillingCallbacks
    }

    fun setViewportAndCamera(camera: Camera, viewport: FitViewport) {
        this.camera = camera
        this.viewport = viewport
        // Centers the camera so world origin is bottom-left, e.g. a 1280x720 camera sits at (640,
        // 360).
        viewport.apply()
        this.camera.position.set(camera.viewportWidth/2, camera.viewportHeight/2, 0f)
    }

    fun updateLevelsStage() {
        levelsStage.updateFullUI()
    }

    fun updateGoldInGameStage() {
        gameStage.updateGold(0)
    }

    private fun playClick() {
        clickSound.play(levelsSingleton.levelsData.volume)
    }

    private fun playWin() {
        winSound.play(levelsSingleton.levelsData.volume)
    }

    /**
     * stageForClearListener is the stage being left; removing it keeps only the new stage and
     * backProcessor, which was added first, receiving input.
     */
    private fun setStageState(stageIndex: Int, stageForClearListener: Stage) {
        playClick()
        STAGE_STATE = stageIndex
        multiplexer.removeProcessor(stageForClearListener)

        when (stageIndex) {
            0 -> {
                multiplexer.addProcessor(startStage)
            }

            1 -> {
                // Scrolls the level list before it takes input again.
                levelsStage.scrollToLastStared()
                multiplexer.addProcessor(levelsStage)
            }

            2 -> {
                multiplexer.addProcessor(gameStage)
                // Refreshes the game UI each time it is entered.
                gameStage.updateFullUI()
            }

        }

    }

    private fun isAnyWindowVisible(): Boolean {
        return gameStage.isAnyTableVisible || startStage.isAnyTableVisible
    }

    /**
     * Unlike the back key handler, this ignores open windows and changes state at once.
     */
    override fun back() {
        when(STAGE_STATE) {
            0 -> {
                Gdx.app.exit()
            }

            1 -> {
                setStageState(0, levelsStage)
            }

            2 -> {
                clicks += 1
                setStageState(1, gameStage)
            }
        }
    }

    override fun click(isWinSound: Boolean) {
        if (!isWinSound) playClick() else playWin()
    }

    override fun startGame() {

        // From start this opens the level list; from any other state it opens the game and drops
        // the levels stage from input.
        if(STAGE_STATE == 0) {
            clicks += 1
            setStageState(1, startStage)
        } else {
            setStageState(2, levelsStage)
        }
    }

    override fun updateLevel(index: Int) {
        levelsStage.updateLevel(index)
    }

    override fun hide() {
        // Detaches all input while hidden; show attaches the multiplexer again.
        Gdx.input.inputProcessor = null
    }

    override fun show() {
        // A show after hide starts over on the start stage, with the earlier stages released.
        if (::batch.isInitialized) {
            gameStage.dispose(); levelsStage.dispose(); startStage.dispose(); batch.dispose()
        }
        STAGE_STATE = 0
        // Drops old processors so only the fresh back handler and start stage receive input.
        multiplexer.clear()
        gameStage = GameStage(assets)
        gameStage.stageCallbacks = this

        levelsStage = LevelsStage(assets)
        levelsStage.stageCallbacks = this

        startStage = StartStage(assets)
        startStage.stageCallbacks = this

        gameStage.setViewport(viewport)
        levelsStage.setViewport(viewport)
        startStage.setViewport(viewport)

        gameStage.camera.position.set(camera.viewportWidth/2, camera.viewportHeight, 0f)

        multiplexer.addProcessor(backProcessor)
        multiplexer.addProcessor(startStage)

        batch = SpriteBatch()

        background = assets.getImg("imgs/background.png")

        Gdx.input.inputProcessor = multiplexer
        Gdx.input.isCatchBackKey = true
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 1f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // Triggers the big banner on the fifth counted click, e.g. after five trips between the
        // menus.
        if(clicks == 5) {
            gameStage.gpgsBillingCallbacks.showBigBanner()
            clicks = 0
        }

        // Fill viewport covers the whole window for the background, with no letterbox bars.
        fillViewport.apply()
        batch.begin()

        batch.draw(background, 0f, 0f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())

        batch.end()

        // Switches back to the fit viewport so stages draw in the fixed 1280x720 world.
        viewport.apply()

        when(STAGE_STATE) {
            0 -> {
                // The small banner is hidden on start and levels and shown only in game, set again
                // each frame.
                startStage.gpgsBillingCallbacks.hideSmallBanner()
                startStage.viewport.apply()
                startStage.act(delta)
                startStage.draw()
            }

            1 -> {
                levelsStage.gpgsBillingCallbacks.hideSmallBanner()
                levelsStage.viewport.apply()
                levelsStage.act(delta)
                levelsStage.draw()
            }

            2 -> {
                gameStage.gpgsBillingCallbacks.showSmallBanner()
                gameStage.viewport.apply()
                gameStage.act(delta)
                gameStage.draw()
            }
        }
    }

    override fun resize(width: Int, height: Int) {

        Gdx.app.log("ext", "resize-> $width x $height")


        // true recenters the camera; the next line centers it again on the same point.
        viewport.update(width, height, true)
        fillViewport.update(width, height)

        this.camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f)
    }

    /**
     * Releases the stages, the batch and the background texture.
     */
    override fun dispose() {
        gameStage.dispose()
        levelsStage.dispose()
        startStage.dispose()

        batch.dispose()
        background.dispose()
    }

    override fun pause() {

    }

    override fun resume() {
    }



}
