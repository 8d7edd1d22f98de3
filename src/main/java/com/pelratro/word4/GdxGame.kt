/*
 * Runs a word game on libGDX: it shows a logo while assets load, then builds the main screen once,
 * and it keeps player progress in a single levels object shared with the rest of the game.
 * Progress is read from the local file savedData.json at startup; if that read fails, a default
 * level set is built instead. Progress is written back to that file on background coroutines, and
 * it can be copied to or loaded from game-service snapshots. The puzzle content (a keyword and a
 * word list for each level) comes from base.json, which is parsed once in create(). Calls from the
 * stages for ads, purchases and sharing are passed on to the platform callback.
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
import com.badlogic.gdx.utils.Array as GdxArray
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
import de.golfgl.gdxgamesvcs.IGameServiceClient
import de.golfgl.gdxgamesvcs.IGameServiceListener
import de.golfgl.gdxgamesvcs.NoGameServiceClient
import de.golfgl.gdxgamesvcs.gamestate.IFetchGameStatesListResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ILoadGameStateResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ISaveGameStateResponseListener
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

class GdxGame : Game(), BaseStage.ModelCallbacks, IGameServiceListener, ActivityCallbacks, BaseStage.GpgsBillingCallbacks {
    private lateinit var easyOutput: FileHandle
    private lateinit var easyJsonReader: JsonReader
    /**
     * The parsed base.json tree; getKeyWord and getArrayOfWords look up its entries by the current
     * level number written as a string.
     */
    private lateinit var easyJson: JsonElement
    private val json = JsonParser()
    lateinit var gsClient: IGameServiceClient
    lateinit var snapshotNameToSave: String
    lateinit var callback: GdxGameCallbacks
    /**
     * Guard flag that lets initScreen do its work only once, even though render keeps calling it
     * every frame after loading finishes.
     */
    var SCREEN_INIT = false


    val WIDTH = 1280f
    val HEIGHT = 720f
    var isLoading = true
    val assets = AssetManager()
    lateinit var mainScreen: MainScreen
    lateinit var camera: Camera
    lateinit var viewport: FitViewport
    lateinit var logo: Image
    lateinit var loadingStage: Stage
    private val gson = Gson()

    private var volume = 1f

    fun setVolume(volume_: Float) {
        volume = volume_
    }

    /**
     * Counts file writes that have been started but have not finished; saveToCloud polls it so it
     * never uploads before those writes complete.
     */
    private val pendingLocalSaves = AtomicInteger()
    val isSaveToLocalProgress get() = pendingLocalSaves.get() > 0

    /**
     * Every failure path falls back to genDeffLevels, and the method always returns true. If
     * parsing throws, levelsData is not reassigned, so the fresh LevelsData set up in create() is
     * the one that gets filled with defaults.
     */
    private fun loadFromLocalDB(): Boolean {
        log("loadProgress()")
        try {
            val extDBFile =
                    if (Gdx.files.local("savedData.json").exists()) {
                        Gdx.files.local("savedData.json")
                    } else {
                        // A missing file is created empty before it is read.
                        Gdx.files.local("savedData.json").file().createNewFile()
                        Gdx.files.local("savedData.json")
                    }
            levelsSingleton.levelsData = extDBFile.reader().use { gson.fromJson<LevelsData>(it, LevelsData::class.java) }
            log("loadProgress() -> success")
        } catch (e: JsonSyntaxException) {
            log("loadProgress() -> JsonSyntaxException()")
            genDeffLevels()
            return true
        } catch (e: Exception) {

            genDeffLevels()
            return true
        }

        return true
    }


    /**
     * Replaces local progress with the snapshot bytes, redraws the levels stage and writes the
     * result to local storage, so the local file and the loaded snapshot match.
     */
    private fun loadFromCloudDB(bs: ByteArray) {
        levelsSingleton.levelsData = gson.fromJson<LevelsData>(String(bs), LevelsData::class.java)
        mainScreen.updateLevelsStage()
        saveToLocal()
        callback.showLoader(false)
    }

    /**
     * Appends to the existing list. The range is inclusive, so 0..2681 adds 2682 entries, and only
     * indices 0 to 9 (the first ten levels) start opened.
     */
    private fun genDeffLevels() {
        for (i in 0..getLevelsCount()) {
            levelsSingleton.levelsData.dataEasy.levels.add(Level())
            if (i <= 9) {
                levelsSingleton.levelsData.dataEasy.levels[i].opened = true
            }
        }
    }


    /**
     * The order matters here: progress is loaded before MainScreen is built, and the stage
     * callbacks are attached after setScreen.
     */
    private fun initScreen() {
        if (!SCREEN_INIT) {
            SCREEN_INIT = true
            if (!gsClient.logIn()) {
                log("ERROR WHILE LOGIN TO GS")

            }
            callback.showLoader(true)
            loadFromLocalDB()
            mainScreen = MainScreen(assets)
            mainScreen.setViewportAndCamera(camera, viewport)
            setScreen(mainScreen)
            mainScreen.setDbCallbackForGameStage(this)
            mainScreen.setGpgsBillingCallbackForStages(this)
            callback.showLoader(false)
        }
    }

    /**
     * Both callback and, if it is wanted, a real gsClient must be set before libGDX calls
     * create(); without a client, a no-op NoGameServiceClient is used.
     */
    override fun create() {
        val sdf = SimpleDateFormat("ddMMyy")
        val c = Calendar.getInstance()
        // The name is the day, month and two-digit year, so every save made on the same day goes
        // to the same snapshot name.
        snapshotNameToSave = sdf.format(c.time)
        if (!::gsClient.isInitialized)
            gsClient = NoGameServiceClient()
        gsClient.setListener(this)
        gsClient.resumeSession()
        callback.loadPurchases()
        camera = OrthographicCamera(WIDTH, HEIGHT)
        viewport = FitViewport(WIDTH, HEIGHT, camera)
        logo = Image(Texture(Gdx.app.files.internal("imgs/logo.png")))
        with(logo) {
            setScaling(Scaling.fit)
        }
        loadingStage = Stage(viewport)
        viewport.apply()
        easyOutput = Gdx.files.internal("base.json")
        log("path: ${easyOutput.path()}")
        print(easyOutput.path())
        easyJsonReader = JsonReader(easyOutput.reader())
        easyJson = json.parse(easyJsonReader)
        easyJsonReader.close()
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f)

        camera.update()
        logo.setFillParent(true)
        loadingStage.addActor(logo)
        assets.initManager()

        // The levels object is reset here, and loadFromLocalDB fills it in later from initScreen.
        levelsSingleton.levelsData = LevelsData()
        levelsSingleton.levelsData.dataEasy = DataEasy()
    }

    override fun render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // The loading screen stays up until the manager reports that loading is complete and at
        // least 34 assets are loaded; after that, initScreen is called every frame but only acts
        // the first time.
        if (assets.manager.update() && assets.manager.loadedAssets >= 34) {
            initScreen()
        } else {
            loadingStage.act()
            loadingStage.draw()
        }
        // Game.render draws the current screen; that screen is set only once initScreen has run.
        super.render()
    }

    override fun dispose() {
        if (::mainScreen.isInitialized) mainScreen.dispose()
        assets.manager.dispose()
        loadingStage.dispose()
        (logo.drawable as TextureRegionDrawable).region.texture.dispose()
        super.dispose()
    }


    override fun pause() {
        log("pause")
        gsClient.pauseSession()
        super.pause()
    }

    override fun resume() {
        super.resume()
        gsClient.resumeSession()
    }

    override fun unlockAchievement(achiev: String) {
        if (gsClient.isSessionActive)
            gsClient.unlockAchievement(achiev)
    }

    override fun submitScore(score: Long) {
        gsClient.submitToLeaderboard("YOUR_LEADERBOARD_ID", score, "Score")
    }

    /**
     * Only two keys are handled; any other key does nothing. When no session is active, only a log
     * line is written.
     */
    override fun showBoard(boardKey: String) {
        if (boardKey == "ach_board") {
            log("try to show achievement")
            if (gsClient.isSessionActive) {
                gsClient.showAchievements()
            } else {
                log("NULL")
            }
        } else if (boardKey == "YOUR_LEADERBOARD_ID") {
            log("try to show leaderboard")
            if (gsClient.isSessionActive) {
                gsClient.showLeaderboards("YOUR_LEADERBOARD_ID")
            } else {
                log("NULL")
            }
        }
    }

    /**
     * The "watchVideo" key starts a rewarded video instead of a store purchase; its reward comes
     * back through onRewarded.
     */
    override fun purchase(sku: String) {
        if (sku == "watchVideo") {
            callback.watchVideo()
        } else callback.purchase(sku)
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


    /**
     * Does nothing without an active session; at most six snapshot names are passed to the dialog.
     */
    override fun loadFromCloud() {
        if (gsClient.isSessionActive)
            gsClient.fetchGameStates(object : IFetchGameStatesListResponseListener {
                override fun onFetchGameStatesListResponse(gameStates: GdxArray<String>?) {
                    mainScreen.startStage.showGameStatesDialog(gameStates?.let { ArrayList(it.take(6)) })
                }
            })
    }

    /**
     * On success, the loader is hidden by loadFromCloudDB; a null state (through !!) or a parse
     * error lands in the catch block, which hides it here.
     */
    override fun loadFromCloud(save: String) {
        callback.showLoader(true)
        gsClient.loadGameState(save, object : ILoadGameStateResponseListener {
            override fun gsGameStateLoaded(gameState: ByteArray?) {
                try {
                    loadFromCloudDB(gameState!!)
                } catch (e: Exception) {
                    log("exception while load from data!!!")
                    callback.showLoader(false)
                }

            }
        })
    }

    @Synchronized override fun saveToCloud() {
        log("saveToCloud()")
        // Runs off the render thread, so the caller returns at once.
        GlobalScope.launch {
            // wait until every pending local save has finished
            while (isSaveToLocalProgress) {
                delay(10)
            }

            try {
                val savedFileForId = Gdx.files.local("savedData.json")
                // Reads under the same lock the writer holds, so a write that started after the
                // polling loop still cannot be read halfway through.
                val string = synchronized(pendingLocalSaves) { BufferedReader(savedFileForId.reader()).use { it.readText() } }
                // The star total goes in as the snapshot's progress value.
                gsClient.saveGameState(snapshotNameToSave, string.toByteArray(), levelsSingleton.levelsData.dataEasy.stars.toLong(), object : ISaveGameStateResponseListener {
                    override fun onGameStateSaved(success: Boolean, errorCode: String?) {
                        log("$success -> $errorCode")
                    }
                })
                // The same JSON is also copied to external storage, overwriting it, after the
                // cloud upload has started, so a failed copy does not stop the upload.
                Gdx.files.external("gdx/data.json").writeString(string, false)
            } catch (e: Exception) {
                log("error while save to cloud!")
            }
        }
    }

    /**
     * Serializes the shared levels object as it is when the coroutine runs, not as it was when
     * this method was called.
     */
    @Synchronized override fun saveToLocal() {
        log("saveToLocal()")
        // The count is raised before the coroutine starts, so a saveToCloud launched right after
        // this call will wait for every pending file write instead of reading a half-written file.
        pendingLocalSaves.incrementAndGet()
        GlobalScope.launch {
            val gson = with(GsonBuilder()) {
                // The adapter is registered for the runtime class of levelsData, so it is used for
                // that exact type.
                registerTypeAdapter(levelsSingleton.levelsData.javaClass, LargeDataTypeAdapter())
                setPrettyPrinting()
                create()
            }
            val savedFileForId = Gdx.files.local("savedData.json")
            // This writes UTF-8 through use{} so the stream closes even on failure; writes run one
            // at a time, and a failed one is logged and still counted as finished.
            try {
                synchronized(pendingLocalSaves) { BufferedWriter(OutputStreamWriter(FileOutputStream(savedFileForId.file()), "UTF-8")).use { out -> gson.toJson(levelsSingleton.levelsData, out) } }
            } catch (e: Exception) {
                log("error while save to local!")
            } finally {
                pendingLocalSaves.decrementAndGet()
            }
        }
    }

    /**
     * Expects base.json to hold, under each level number, an object with a "keyword" string; a
     * missing level makes get() return null and the chained call fail.
     */
    override fun getKeyWord(): String {
        return easyJson.asJsonObject.get(levelsSingleton.levelsData.currentLevel.toString()).asJsonObject.get("keyword").asString
    }

    override fun getLevelsCount(): Int {
        return 2681
    }

    /**
     * toString on each JSON string element gives its quoted form, so the quotes are removed, for
     * example "\"CAT\"" becomes "CAT". Any quote inside a word is removed too.
     */
    override fun getArrayOfWords(): ArrayList<String> {
        val list = arrayListOf<String>()
        for (i in easyJson.asJsonObject.get(levelsSingleton.levelsData.currentLevel.toString()).asJsonObject.get("wordlist").asJsonArray) {
            list += i.toString().replace("\"", "")
        }

        return list
    }

    /**
     * Uses currentLevel as an index into the levels list, so it depends on the list holding that
     * index.
     */
    override fun getStarCount(): Short {
        return levelsSingleton.levelsData.dataEasy.levels[levelsSingleton.levelsData.currentLevel].stars.toShort()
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
     * Unlike loadFromCloud(), this does not check for an active session and passes at most five
     * names.
     */
    override fun showSaveMenu() {
        gsClient.fetchGameStates(object : IFetchGameStatesListResponseListener {
            override fun onFetchGameStatesListResponse(gameStates: GdxArray<String>?) {
                mainScreen.startStage.showGameStatesDialog(gameStates?.take(5))
            }
        })
    }

    override fun gsOnSessionInactive() {

    }

    override fun gsShowErrorToUser(et: IGameServiceListener.GsErrorType?, msg: String?, t: Throwable?) {
        callback.showErrorToast(msg)
    }

    override fun gsOnSessionActive() {

    }

    /**
     * The local save comes before the cloud save: saveToLocal raises the pending count
     * synchronously, so the upload waits for this new gold total to reach the file. The other gold
     * handlers follow the same order.
     */
    override fun on1000GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 1000
        mainScreen.updateGoldInGameStage()
        callback.hideBanner()
        saveToLocal()
        saveToCloud()
    }

    override fun on2500GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 2500
        mainScreen.updateGoldInGameStage()
        callback.hideBanner()
        saveToLocal()
        saveToCloud()
    }

    override fun on5000GoldPurchased() {
        levelsSingleton.levelsData.dataEasy.gold += 5000
        mainScreen.updateGoldInGameStage()
        callback.hideBanner()
        saveToLocal()
        saveToCloud()
    }

    /**
     * Adds 25 gold for a finished rewarded video; unlike the purchase handlers, it leaves the
     * banner as it is.
     */
    override fun onRewarded() {
        levelsSingleton.levelsData.dataEasy.gold += 25
        mainScreen.updateGoldInGameStage()
        saveToLocal()
        saveToCloud()
    }

    fun log(str: String) = Gdx.app.log("eox", "GdxGame->\n\t$str")
}
