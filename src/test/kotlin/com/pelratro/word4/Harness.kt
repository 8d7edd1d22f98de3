/*
 * Boots the real GdxGame on libGDX's headless backend with mocked GL20 and Input, then lets tests
 * step frames, click actors, search the current stage and read the saved progress. The object's
 * init installs the GL mock once; each start replaces `game` and its callback mock, and every
 * other helper acts on the game started last. A new Input mock per start means the multiplexer
 * getter only sees the processor that game set. Pending saves are awaited through
 * isSaveToLocalProgress before savedData.json is deleted or read.
 */
package com.pelratro.word4

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.google.gson.Gson
import com.pelratro.word4.callbacks.GdxGameCallbacks
import com.pelratro.word4.model.LevelsData
import com.pelratro.word4.utils.AssetManager
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.RETURNS_DEFAULTS
import org.mockito.Mockito.atLeastOnce
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import java.nio.IntBuffer

/**
 * Runs the real games on libGDX's headless backend, with a GL20 mock that lets shaders compile,
 * and drives them the way the desktop launcher joins them.
 */
object Harness {
    /**
     * Declared above init, so it runs first: the headless app, and with it Gdx.files, exists
     * before init assigns Gdx.gl.
     */
    val app = HeadlessApplication(object : ApplicationAdapter() {})

    init {
        // Shader and program creation return handle 1, and any other call gets Mockito's defaults
        // (0, false or null).
        val gl = mock(GL20::class.java) { inv ->
            when (inv.method.name) {
                "glCreateShader", "glCreateProgram" -> 1
                "glGetShaderiv", "glGetProgramiv" -> {
                    // Only compile and link status queries are answered; writing 1 into slot 0 of
                    // the caller's buffer makes the check pass.
                    if (inv.getArgument<Int>(1) == GL20.GL_COMPILE_STATUS || inv.getArgument<Int>(1) == GL20.GL_LINK_STATUS)
                        inv.getArgument<IntBuffer>(2).put(0, 1)
                    // These GL methods return void, so the answer is null.
                    null
                }
                else -> RETURNS_DEFAULTS.answer(inv)
            }
        }
        Gdx.gl = gl
        Gdx.gl20 = gl
    }

    val callback: GdxGameCallbacks get() = game.callback

    lateinit var game: GdxGame
    private lateinit var input: Input

    /** A first run: no saves left from an earlier test. */
    fun fresh(): GdxGame {
        reset()
        return start()
    }

    fun reset() {
        // On the first call no game exists yet; afterwards, waiting keeps a pending save from
        // writing the file again after it is deleted.
        if (::game.isInitialized) waitSaved()
        Gdx.files.local("savedData.json").delete()
        Gdx.files.local("snapshots").deleteDirectory()
    }

    /** Starts GdxGame as the launcher does and renders until the start screen is up. */
    fun start(setUp: (GdxGame) -> Unit = {}): GdxGame {
        game = GdxGame()
        // Set before setUp, so a test can replace or stub the callback before create runs.
        game.callback = mock(GdxGameCallbacks::class.java)
        setUp(game)
        startGame(game) { game.SCREEN_INIT }
        return game
    }

    fun <T : Game> startGame(game: T, started: () -> Boolean): T {
        input = mock(Input::class.java)
        Gdx.input = input
        game.create()
        while (!started()) game.render()
        return game
    }

    /** The input processors MainScreen set: BACK first, then the stage shown now. */
    val multiplexer: InputMultiplexer
        get() {
            val captor = ArgumentCaptor.forClass(InputProcessor::class.java)
            // The captor's value is the last processor set, so a screen change is picked up;
            // verify fails if none was set.
            verify(input, atLeastOnce()).inputProcessor = captor.capture()
            return captor.value as InputMultiplexer
        }

    /**
     * Throws ClassCastException if the stage shown now is of another type.
     */
    inline fun <reified T : Stage> stage(): T = multiplexer.processors.last() as T

    fun render(frames: Int = 1) = repeat(frames) { game.render() }

    fun click(actor: Actor) {
        // Calls clicked directly with a blank event at (0,0), skipping touch handling and hit
        // testing, then renders one frame.
        actor.listeners.filterIsInstance<ClickListener>().forEach { it.clicked(InputEvent(), 0f, 0f) }
        game.render()
    }

    /**
     * Depth first, each parent before its children: a group holding a and b gives [group, a, b].
     */
    fun Group.actors(): List<Actor> = children.flatMap { listOf(it) + ((it as? Group)?.actors() ?: listOf()) }

    inline fun <reified T : Actor> Group.all(): List<T> = actors().filterIsInstance<T>()

    /**
     * Matches by identity with the texture the AssetManager returns; first throws when no image
     * uses it.
     */
    fun Stage.image(path: String, assets: AssetManager = game.assets): Image =
            root.all<Image>().first { (it.drawable as? TextureRegionDrawable)?.region?.texture == assets.getImg(path) }

    fun waitUntil(condition: () -> Boolean) {
        // Stops silently after five seconds, so the caller should check the result itself.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /** Saves run on coroutines; the game counts them until the last has been written. */
    fun waitSaved() {
        // Has no time limit.
        while (game.isSaveToLocalProgress) Thread.sleep(10)
    }

    fun savedData(): LevelsData {
        waitSaved()
        return Gson().fromJson(Gdx.files.local("savedData.json").readString("UTF-8"), LevelsData::class.java)
    }
}
