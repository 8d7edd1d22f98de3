/*
 * Queues the game's textures, sounds and FreeType-generated bitmap fonts into one libGDX
 * AssetManager, and hands out loaded textures by path. initManager only enqueues; the wrapped
 * manager must then be driven by update() or finishLoading() before getImg or manager.get is
 * called. Each font is queued under its own ".ttf" key, but every one is rendered from the same
 * font.ttf through fontFileName. The key is only a label, so each key yields a separate BitmapFont
 * with its own size and border. The font loaders are registered before any font is queued, because
 * the manager needs a loader for a type and suffix when load is called.
 */
package com.pelratro.word4.utils

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader

class AssetManager {
    /**
     * Public so callers can drive loading with update() or finishLoading(), check progress, and
     * dispose everything.
     */
    val manager = com.badlogic.gdx.assets.AssetManager()
    /**
     * Only glyphs in these strings are baked into the generated fonts; any other character has no
     * glyph and will not render.
     */
    private val RUSSIAN_CHARACTERS = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя1234567890.,*:;_¡!¿?\"'+-/()[]={}"
    private val ENGLISH_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    /**
     * Latin letters are appended so every font covers both alphabets, digits and punctuation.
     */
    private val ALL_CHARACTERS = RUSSIAN_CHARACTERS + ENGLISH_CHARACTERS

    /**
     * The path must match a Texture key queued in initManager exactly, and that asset must have
     * finished loading; otherwise libGDX's get throws.
     */
    fun getImg(asset: String): Texture {
        return manager.get(asset, Texture::class.java)
    }

    /**
     * Call once at startup, before the first getImg; it starts no loading itself.
     */
    fun initManager() {
        manager.load("imgs/buy_coins.png", Texture::class.java)
        manager.load("imgs/close.png", Texture::class.java)
        manager.load("imgs/background.png", Texture::class.java)
        manager.load("imgs/btn_background2.png", Texture::class.java)
        manager.load("imgs/back_word.png", Texture::class.java)
        manager.load("imgs/btn_back_game.png", Texture::class.java)
        manager.load("imgs/back_line_game.png", Texture::class.java)
        manager.load("imgs/line_game.png", Texture::class.java)
        manager.load("imgs/before_knob_line.png", Texture::class.java)
        manager.load("imgs/line_gameL.png", Texture::class.java)
        manager.load("imgs/back_line_gameL.png", Texture::class.java)
        manager.load("imgs/back_tips.png", Texture::class.java)
        manager.load("imgs/back_lvl.png", Texture::class.java)
        manager.load("imgs/back_money.png", Texture::class.java)
        manager.load("imgs/buy_1000_coins.png", Texture::class.java)
        manager.load("imgs/buy_2500_coins.png", Texture::class.java)
        manager.load("imgs/buy_5000_coins.png", Texture::class.java)
        manager.load("imgs/watch_video.png", Texture::class.java)
        manager.load("imgs/btn_use_letter.png", Texture::class.java)
        manager.load("imgs/btn_2.png", Texture::class.java)
        manager.load("imgs/btn_sound_on.png", Texture::class.java)
        manager.load("imgs/btn_sound_off.png", Texture::class.java)
        manager.load("imgs/btn_raiting.png", Texture::class.java)
        manager.load("imgs/btn_achiv.png", Texture::class.java)
        manager.load("imgs/btn_back.png", Texture::class.java)
        manager.load("imgs/btn_menu.png", Texture::class.java)
        manager.load("imgs/btn_backspace.png", Texture::class.java)
        manager.load("imgs/btn_play.png", Texture::class.java)
        manager.load("imgs/coin.png", Texture::class.java)
        manager.load("imgs/lock.png", Texture::class.java)
        manager.load("imgs/star.png", Texture::class.java)
        manager.load("imgs/star2.png", Texture::class.java)
        manager.load("imgs/star3.png", Texture::class.java)
        manager.load("imgs/logo.png", Texture::class.java)
        manager.load("imgs/back_for_word.png", Texture::class.java)
        manager.load("imgs/level_closed.png", Texture::class.java)
        manager.load("imgs/level_1_star.png", Texture::class.java)
        manager.load("imgs/level_2_star.png", Texture::class.java)
        manager.load("imgs/level_3_star.png", Texture::class.java)
        manager.load("imgs/close_table.png", Texture::class.java)
        manager.load("imgs/keyboard.png", Texture::class.java)
        manager.load("imgs/get_reward_btn.png", Texture::class.java)
        manager.load("click_sound.wav", Sound::class.java)
        manager.load("win_sound.wav", Sound::class.java)
        manager.load("imgs/btn_ok.png", Texture::class.java)
        manager.load("imgs/no_ads.png", Texture::class.java)
        // Resolves font and generator paths against the app's internal files.
        val resolver = InternalFileHandleResolver()
        // FreetypeFontLoader asks the manager for a FreeTypeFontGenerator for fontFileName as a
        // dependency, so the generator type needs its own loader.
        manager.setLoader(FreeTypeFontGenerator::class.java,
                FreeTypeFontGeneratorLoader(resolver))
        // Registered only for the ".ttf" suffix, so every font key below must end in ".ttf" to be
        // built from parameters.
        manager.setLoader(BitmapFont::class.java, ".ttf", FreetypeFontLoader(resolver))
//level field font parameters
        val parameterLvl = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterLvl.fontFileName = "font.ttf"
        parameterLvl.fontParameters.color = Color.WHITE
        // Color.valueOf reads the string as RRGGBB hex, and the alpha defaults to opaque.
        parameterLvl.fontParameters.borderColor = Color.valueOf("603913")
        parameterLvl.fontParameters.borderWidth = 2.88f
        parameterLvl.fontParameters.characters = ALL_CHARACTERS
        // The base point size is scaled by 1.8 and truncated: 32 * 1.8 = 57.6, which gives 57 px.
        parameterLvl.fontParameters.size = (32 * 1.8f).toInt()
        manager.load("levelFont.ttf", BitmapFont::class.java, parameterLvl)


//keyboard font parameters
        val parameter = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameter.fontFileName = "font.ttf"
        parameter.fontParameters.color = Color.WHITE
        parameter.fontParameters.borderColor = Color.valueOf("603913")
        parameter.fontParameters.borderWidth = 2.88f
        parameter.fontParameters.characters = ALL_CHARACTERS
        // 28 * 1.8 = 50.4, which truncates to 50 px.
        parameter.fontParameters.size = (28 * 1.8f).toInt()
        manager.load("keyboardFont.ttf", BitmapFont::class.java, parameter)

        // Same as the keyboard font in every setting except the border color, so the two can be
        // told apart on screen.
        val parameterChecked = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterChecked.fontFileName = "font.ttf"
        parameterChecked.fontParameters.color = Color.WHITE
        parameterChecked.fontParameters.borderColor = Color.valueOf("896932")
        parameterChecked.fontParameters.borderWidth = 2.88f
        parameterChecked.fontParameters.characters = ALL_CHARACTERS
        parameterChecked.fontParameters.size = (28 * 1.8f).toInt()
        manager.load("keyboardFontChecked.ttf", BitmapFont::class.java, parameterChecked)

//word field font
        val parameterWordField = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterWordField.fontFileName = "font.ttf"
        parameterWordField.fontParameters.color = Color.WHITE
        // With a zero border width no outline is drawn, so no border color is set.
        parameterWordField.fontParameters.borderWidth = 0f
        parameterWordField.fontParameters.characters = ALL_CHARACTERS
        // 30 * 1.8 = 54 px.
        parameterWordField.fontParameters.size = (30 * 1.8f).toInt()
        manager.load("wordField.ttf", BitmapFont::class.java, parameterWordField)

// words field
        val parameterWordsField = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterWordsField.fontFileName = "font.ttf"
        parameterWordsField.fontParameters.color = Color.WHITE
        parameterWordsField.fontParameters.borderWidth = 0f
        parameterWordsField.fontParameters.characters = ALL_CHARACTERS
        // 16 * 1.8 = 28.8, which truncates to 28 px.
        parameterWordsField.fontParameters.size = (16 * 1.8f).toInt()
        manager.load("wordsFieldFont.ttf", BitmapFont::class.java, parameterWordsField)

// balance
        val parameterBalance = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterBalance.fontFileName = "font.ttf"
        parameterBalance.fontParameters.color = Color.WHITE
        // The border color has no visible effect here because the border width below is 0.
        parameterBalance.fontParameters.borderColor = Color.WHITE
        parameterBalance.fontParameters.borderWidth = 0f
        parameterBalance.fontParameters.characters = ALL_CHARACTERS
        // 14 * 1.8 = 25.2, which truncates to 25 px.
        parameterBalance.fontParameters.size = (14 * 1.8f).toInt()
        manager.load("balanceFont.ttf", BitmapFont::class.java, parameterBalance)

        // tips
        val parameterTips = FreetypeFontLoader.FreeTypeFontLoaderParameter()
        parameterTips.fontFileName = "font.ttf"
        parameterTips.fontParameters.color = Color.WHITE
        parameterTips.fontParameters.borderColor = Color.WHITE
        parameterTips.fontParameters.borderWidth = 0f
        parameterTips.fontParameters.characters = ALL_CHARACTERS
        // Same settings as wordsFieldFont, yet the separate key makes the manager build a second,
        // independent 28 px BitmapFont.
        parameterTips.fontParameters.size = (16 * 1.8f).toInt()
        manager.load("tipsFont.ttf", BitmapFont::class.java, parameterTips)
    }
}
