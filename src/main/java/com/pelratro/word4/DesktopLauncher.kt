/*
 * Desktop entry point: the first argument picks one of two game classes, each gets a PlatformStub
 * callback, and only the non-iOS game also gets a GameServiceStub client before the window opens.
 */
package com.pelratro.word4

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.pelratro.word4.stubs.GameServiceStub
import com.pelratro.word4.stubs.PlatformStub

/**
 * Starts the game in a 1280x720 desktop window: GdxGame, or IOSGdxGame with the argument "ios".
 */
fun main(args: Array<String>) {
    val config = Lwjgl3ApplicationConfiguration()
    config.setTitle("word4")
    config.setWindowedMode(1280, 720)
    if (args.firstOrNull() == "ios") {
        val game = IOSGdxGame()
        // Set before Lwjgl3Application, whose constructor runs the game.
        game.callback = PlatformStub(game)
        Lwjgl3Application(game, config)
    } else {
        val game = GdxGame()
        game.callback = PlatformStub(game)
        game.gsClient = GameServiceStub()
        Lwjgl3Application(game, config)
    }
}
