/*
 * Runs a libGDX word game: a logo sits on a loading stage while the asset manager loads, and then
 * the main screen is built once and given this object as its source of level data and of store and
 * ad actions. Level content is read once from base.json and looked up by the current level number.
 * Player progress lives in the shared levelsSingleton, which is loaded from a local JSON save or
 * filled with defaults. Ads, purchases, sharing and rating go to a GdxGameCallbacks object, which
 * must be set before create() runs. Local saves and the copy to external storage run on coroutines
 * that share one counter and one lock, so the copy waits for pending writes and the two never
 * touch the file at the same time.
 */
package com.pelratro.word4

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.FitViewport
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.pelratro.word4.callbacks.ActivityCallbacks
import com.pelratro.word4.callbacks.GdxGameCallbacks
import com.pelratro.word4.model.DataEasy
import com.pelratro.word4.model.LargeDataTypeAdapter
import com.pelratro.word4.model.Level
import com.pelratro.word4.model.LevelsData
import com.pelratro.word4.utils.AssetManager
import com.pelratro.word4.view.BaseStage
import com.pelratro.word4.view.MainScreen

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stages reach saves, level data and the platform only through this object, because it serves as
 * their model, activity and billing callback.
 */
class IOSGdxGame : Game(), BaseStage.ModelCallbacks, ActivityCallbacks,
        BaseStage.GpgsBillingCallbacks {

    private val json				= JsonParser()
    private lateinit var easyJsonReader: JsonReader
    private lateinit var easyOutput: FileHandle
    /**
     * Parsed base.json: a JSON object keyed by the level number as a string, where each entry
     * holds a "keyword" string and a "wordlist" array.
     */
    private lateinit var easyJson: JsonElement
    /**
     * World size in virtual units; the FitViewport keeps this 16:9 area whole and letterboxes
     * whatever space is left.
     */
    val WIDTH				: Float = 1280F
    val HEIGHT				: Float = 720F
    var isLoading			= true
    val assets						= AssetManager()
    private val gson				= Gson()
    private var volume				= 1f
    var SCREEN_INIT        = false
    /**
     * Counts local saves that are queued or still writing. The object is also the lock around
     * every read and write of savedData.json.
     */
    private val pendingLocalSaves = AtomicInteger()
    val isSaveToLocalProgress get() = pendingLocalSaves.get() > 0
    private fun loadFromLocalDB(): Boolean {
        log("loadProgress()")
        try {
            val fileHandle = if (Gdx.files.local("savedData.json").exists()) {
                Gdx.files.local("savedData.json")
            } else {
                Gdx.files.local("savedData.json").file().createNewFile()
                Gdx.files.local("savedData.json")
            }

            // For an empty file Gson returns null, which the non-null levelsData rejects, so it
            // ends in the second catch with the default levels.
            levelsSingleton.levelsData = fileHandle.reader().use { gson.fromJson(
                    it,
                    LevelsData::class.java) }
            log("loadProgress() -> success")
        } catch (e: JsonSyntaxException) {
            log("loadProgress() -> JsonSyntaxException()")
            // The failed assignment leaves levelsData as the empty LevelsData made in create(), so
            // the defaults are appended to that object.
            genDeffLevels()
        } catch (e: Exception) {
            genDeffLevels()
        }
        // Returns true on every path, including the one that generates defaults.
        return true
    }

    override fun loadFromCloud() {}

    /**
     * Set in create() to the current date as six digits: day, month, then two-digit year.
     */
    lateinit var snapshotNameToSave : String
    lateinit var camera : Camera
    lateinit var viewport : FitViewport
    lateinit var loadingStage: Stage
    lateinit var logo: Image
    /**
     * Must be assigned before create(), which calls loadPurchases() on it right away.
     */
    lateinit var callback : GdxGameCallbacks
    lateinit var mainScreen : MainScreen

    override fun showSaveMenu() {

    }

    /**
     * Replaces all progress with the JSON in data and refreshes the level stage, then persists the
     * result locally. mainScreen must already exist.
     */
    private fun loadFromCloudDB(data : ByteArray) {
        levelsSingleton.levelsData = gson.fromJson(String(data), LevelsData::class.java)
        mainScreen.updateLevelsStage()
        saveToLocal()
        callback.showLoader( false )
    }

    // Creates the default level list; the first ten levels start unlocked
    private fun genDeffLevels(){
        // The range is inclusive, so with getLevelsCount() at 2681 this appends 2682 levels,
        // indices 0 through 2681. Entries are added to whatever the list already holds.
        for (i in 0..getLevelsCount()) {
            levelsSingleton.levelsData.dataEasy.levels.add(Level())
            if (i <= 9) {
                levelsSingleton.levelsData.dataEasy.levels[i].opened = true
            }
        }
    }

    /**
     * Runs only once, guarded by SCREEN_INIT. Progress is loaded before MainScreen is built, so it
     * is already in place when the screen is created.
     */
    private fun initScreen(){
        if (!SCREEN_INIT) {
            SCREEN_INIT = true
            callback.showLoader(true)
            loadFromLocalDB()
            mainScreen = MainScreen(assets)
            mainScreen.setViewportAndCamera(camera,viewport)
            setScreen(mainScreen)

            mainScreen.setDbCallbackForGameStage(this)
            mainScreen.setGpgsBillingCallbackForStages(this)
            callback.showLoader( false )
        }
    }

    override fun create() {
        val dateFormat = SimpleDateFormat("ddMMyy")
        val cal = Calendar.getInstance()
        snapshotNameToSave = dateFormat.format(cal.time)
        callback.loadPurchases()

        // base.json is read into memory once and its reader is closed; every later keyword and
        // word lookup uses easyJson.
        easyOutput = Gdx.app.files.internal("base.json")
        easyJsonReader = JsonReader(easyOutput.reader())
        easyJson = json.parse(easyJsonReader)
        easyJsonReader.close()

        camera = OrthographicCamera(WIDTH,HEIGHT)
        viewport = FitViewport(WIDTH, HEIGHT,camera)

        logo = Image(Texture(Gdx.app.files.internal("imgs/logo.png")))
        logo.setScaling(Scaling.fit)

        loadingStage = Stage(viewport)
        viewport.apply()
        // Centering the camera on half the viewport puts world (0,0) at the bottom-left corner, so
        // with 1280x720 the center sits at (640,360).
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f)
        camera.update()

        logo.setFillParent(true)
        loadingStage.addActor(logo)

        assets.initManager()
        // This empty LevelsData with a DataEasy gives the fallback in loadFromLocalDB a level list
        // to fill when the save cannot be parsed.
        levelsSingleton.levelsData = LevelsData()
        levelsSingleton.levelsData.dataEasy = DataEasy()
    }


    override fun render() {
        Gdx.gl.glClearColor(0F,0F,0F,0F)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // The main screen is built only after the manager reports its queue finished and at least
        // 32 assets are loaded. Until then, each frame draws the logo stage.
        if (assets.manager.update() && assets.manager.loadedAssets >= 32) {
            initScreen()
        } else {
            loadingStage.act()
            loadingStage.draw()
        }
        // Draws the current screen. No screen is set until initScreen runs.
        super.render()
    }

    override fun dispose() {
        // The game can be closed before loading ends, so mainScreen may never have been assigned.
        if (::mainScreen.isInitialized) mainScreen.dispose()
        assets.manager.dispose()
        loadingStage.dispose()
        (logo.drawable as TextureRegionDrawable).region.texture.dispose()
    }

    // CallbacksFromModel
    override fun showBoard(boardKey: String) {
        // Only logs for these two keys; any other key does nothing.
        if ("ach_board" == boardKey) {
          log("try to show achievement")
        } else if ("YOUR_LEADERBOARD_ID" == boardKey) {
           log("try to show leaderboard")
        }
    }

    override fun getLevelsCount(): Int {
        // Level total used by genDeffLevels to size the default list.
        return 2681
    }

    override fun purchase(sku: String) {
        // "watchVideo" is treated as a rewarded video request, not as a store product.
        if (sku == "watchVideo") {
            callback.watchVideo()
        } else
            callback.purchase(sku)
    }

    override fun showSmallBanner() {
        callback.showSmallBanner()
    }

    override fun hideSmallBanner() {
        callback.hideBanner()
    }

    override fun showBigBanner() {
        callback.showBigBanner()
    }

    override fun loadFromCloud(save: String){
        callback.showLoader(true)
    }

    @Synchronized
    override fun saveToCloud() {
        log("saveToCloud()")
        GlobalScope.launch {
            try{
                // Wait until every pending local save has finished
                while (isSaveToLocalProgress){
                    delay(10)
                }
                val file = Gdx.files.local("savedData.json")
                // Reading under the same lock as saveToLocal keeps the read from overlapping a
                // write, which truncates the file when it opens it.
                val text = synchronized(pendingLocalSaves) { BufferedReader(file.reader()).use { it.readText() } }
                // Overwrites the external copy each time; false means the text replaces the file
                // instead of being appended.
                Gdx.files.external("gdx/data.json").writeString(text, false)
            }catch (e :Exception){
                log("error while save to cloud!")
            }
        }
    }

    @Synchronized override fun saveToLocal() {
        log("saveToLocal()")
        // Counted before launching the writer so that a saveToCloud started right after this sees
        // the save as in progress.
        pendingLocalSaves.incrementAndGet()
        GlobalScope.launch{
            // The adapter is registered for the runtime class of levelsData. That object is read
            // when the coroutine runs, so changes made after the call are still saved.
            val builder = GsonBuilder()
            builder.registerTypeAdapter(levelsSingleton.levelsData.javaClass,
                LargeDataTypeAdapter()
            )

            builder.setPrettyPrinting()
            val gson = builder.create()

            // use() closes and flushes the writer even when serialization throws. Writes run one at
            // a time, and a failed one is logged and still counted as finished.
            try {
                // FileOutputStream truncates savedData.json as it opens, so the whole
                // open-write-close sequence is held under the lock.
                synchronized(pendingLocalSaves) { BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(Gdx.files.local("savedData.json").file()),
                        "UTF-8"
                    )
                ).use { writer -> gson.toJson(levelsSingleton.levelsData, writer) } }
            } catch (e: Exception) {
                log("error while save to local!")
            } finally {
                pendingLocalSaves.decrementAndGet()
            }
        }
    }

    /**
     * Looks up the entry for the current level and returns its keyword, for example
     * base.json["5"]["keyword"] when currentLevel is 5. A level missing from base.json makes get
     * return null, and the chained call then throws.
     */
    override fun getKeyWord(): String {
        return easyJson
            .asJsonObject
            .get(levelsSingleton.levelsData.currentLevel.toString())
            .asJsonObject
            .get("keyword")
            .asString
    }

    override fun getArrayOfWords(): ArrayList<String>? {
        val arrayWords = ArrayList<String>()
        easyJson
            .asJsonObject
            .get(levelsSingleton.levelsData.currentLevel.toString())
            .asJsonObject
            .get("wordlist")
            .asJsonArray.forEach {
                // toString() gives each element in JSON form with its quotes, for example
                // "\"CAT\"", and replace strips every double quote to leave CAT.
                arrayWords.add(it.toString().replace("\"", ""))
            }
        return arrayWords
    }

    override fun getStarCount(): Short {
        // Indexes the level list by currentLevel, so a level number beyond the list throws.
        return levelsSingleton.levelsData.dataEasy.levels[levelsSingleton.levelsData.currentLevel].stars.toShort()
    }

    override fun unlockAchievement(achiev: String) {
    }

    override fun submitScore(score: Long) {
    }

    override fun share() {
        callback.shareApp()
    }

    override fun rate() {
        callback.rateApp()
    }

    override fun feedback() {
        callback.feedback()
    }

    override fun moreApps() {
        callback.moreApps()
    }

    /**
     * saveToLocal bumps the pending counter before saveToCloud starts waiting, so the cloud copy
     * is made only after the new gold is written.
     */
    override fun on1000GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 1000
        mainScreen.updateGoldInGameStage()
        saveToLocal()
        saveToCloud()
    }

    override fun on2500GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 2500
        mainScreen.updateGoldInGameStage()
        saveToLocal()
        saveToCloud()
    }

    override fun on5000GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 5000
        mainScreen.updateGoldInGameStage()
        saveToLocal()
        saveToCloud()
    }

    override fun onRewarded() {
        // A rewarded video grants 3 gold and is persisted the same way as a purchase.
        levelsSingleton.levelsData.dataEasy.gold += 3
        mainScreen.updateGoldInGameStage()
        saveToLocal()
        saveToCloud()
    }

    override fun pause() {
        log("pause")
        super.pause()
    }

    override fun resume() {
        super.resume()
    }

    fun log(str : String){
        // Every message goes out under the tag "eox" with a "GdxGame->" prefix on its own line.
        Gdx.app.log("eox","GdxGame->\n\t$str")
    }
}
