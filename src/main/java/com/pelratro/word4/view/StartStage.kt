/*
 * Builds the start screen: a background strip and a logo, with a Stack of overlay tables over the
 * whole stage holding the main buttons, the menu, the save list, the daily reward and the no-ads
 * notice. All layout happens in setViewport, which sets MENU_BTN_SIZE from the stage width and
 * then builds each table. It must therefore run before showGameStatesDialog, which reuses the
 * button style filled in there. Overlays open and close by toggling isVisible on the shared
 * tables. Clicks go out through stageCallbacks, modelCallbacks and gpgsBillingCallbacks, while
 * volume, gold and reward state live in levelsSingleton.levelsData.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.TimeUtils
import com.badlogic.gdx.utils.viewport.Viewport
import com.pelratro.word4.levelsSingleton
import com.pelratro.word4.utils.AssetManager

import java.util.Calendar
import java.util.Date

class StartStage(val assets: AssetManager):BaseStage() {

    private lateinit var volume: Image
    /**
     * Set true when an overlay opens; cleared by closeAllTables and by the menu button when it
     * hides the menu.
     */
    var isAnyTableVisible = false
    /**
     * Provisional value; setViewport replaces it with a tenth of the stage width before any table
     * reads it, e.g. width 720 gives 72.
     */
    private var MENU_BTN_SIZE = width * 0.3f
    /**
     * Taken when the stage is constructed, so rewardDay keeps that day even if the screen stays
     * open past midnight.
     */
    val currentDate = Date(TimeUtils.millis())
    /** The day of currentDate as year * 10000 + month * 100 + day of month. */
    private val rewardDay = currentDate.year * 10000 + currentDate.month * 100 + currentDate.date

    private val playBtn: Image = Image(assets.getImg("imgs/btn_play.png"))
    /**
     * The on and off images are never added to the stage; they only supply drawables for swapping
     * the volume icon.
     */
    private val volumeOnBtn: Image = Image(assets.getImg("imgs/btn_sound_on.png"))
    private val volumeOffBtn: Image = Image(assets.getImg("imgs/btn_sound_off.png"))
    private val menuBtn: Image = Image(assets.getImg("imgs/btn_menu.png"))
    private val logoImg: Image = Image(assets.getImg("imgs/logo.png"))

    private val backForLogo = assets.getImg("imgs/back_for_word.png")
    val btnsBackground: Image = Image(assets.getImg("imgs/back_word.png"))

    /**
     * One style is shared by the menu buttons and the save-list buttons; initMenuTable fills in
     * its font, colour and background.
     */
    private val menuBtnsStyle = ImageTextButton.ImageTextButtonStyle()

    private val stack = Stack()
    private val mainTable = Table()
    val menuTable = Table()
    val rewardTable = Table()
    val gameStatesTable = Table()
    val noAdsMenuTable = Table()

    fun closeAllTables() {
        // Hides the four overlays; the main table stays visible.
        rewardTable.isVisible = false
        menuTable.isVisible = false
        gameStatesTable.isVisible = false
        noAdsMenuTable.isVisible = false
        isAnyTableVisible = false
    }

    fun showGameStatesDialog(states:List<String>?) {
        // Clearing first keeps repeated calls from piling up old buttons; a null list leaves the
        // table empty but still shown.
        gameStatesTable.clear()
        // Width follows the aspect ratio of the back_word image: with MENU_BTN_SIZE 72 and an
        // image 400 by 100, buttons are 288 wide and 61.2 tall.
        val buttonSize = MENU_BTN_SIZE * (btnsBackground.width / btnsBackground.height)
        gameStatesTable.defaults().size(buttonSize, MENU_BTN_SIZE * 0.85f)
        states?.forEachIndexed { index, s ->
            val btn = ImageTextButton(gameStateNameConverter(s,index), menuBtnsStyle)
            btn.addListener(object:ClickListener(){
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    Gdx.app.log("eox","clicked -> $s")
                 // The raw state name is passed on, not the formatted label.
                 gpgsBillingCallbacks.loadFromCloud(s)
                    gameStatesTable.isVisible = false
                }
            })
            gameStatesTable.add(btn).row()
        }
        gameStatesTable.isVisible = true
        menuTable.isVisible = false
        isAnyTableVisible = true
    }

    // Six-character save names are shown as three dot-separated pairs, others by their position
    private fun gameStateNameConverter(name:String,index:Int):String{
        // For example "abcdef" becomes "Сохранение: ab.cd.ef", and a five-character name at index
        // 2 becomes "Сохранение: 3".
        return if(name.length == 6) "Сохранение: ${name.substring(0,2)}." +
                "${name.substring(2,4)}." +
                "${name.substring(4,6)}"
        else "Сохранение: ${index + 1}"
    }

    private fun initMainTable(): Table {

        playBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                gameStatesTable.isVisible = false
                menuTable.isVisible = false
                rewardTable.isVisible = false
                noAdsMenuTable.isVisible = false
                stageCallbacks.startGame()
            }
        })
        menuBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                stageCallbacks.click()
                gameStatesTable.isVisible = false
                // Toggles the menu and closes the saves list, so the two never show together.
                menuTable.isVisible = !menuTable.isVisible
                isAnyTableVisible = menuTable.isVisible
            }
        })
        // Only exactly 1f counts as sound on; any other stored value shows the off icon and is
        // treated as off.
        volume = if (levelsSingleton.levelsData.volume == 1f)
            Image(assets.getImg("imgs/btn_sound_on.png")) else
            Image(assets.getImg("imgs/btn_sound_off.png"))
        volume.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                if (levelsSingleton.levelsData.volume == 1f) {
                    // Only the drawable is swapped, so the same actor keeps its listener and table
                    // cell.
                    volume.drawable = volumeOffBtn.drawable
                    levelsSingleton.levelsData.volume = 0f
                } else {
                    volume.drawable = volumeOnBtn.drawable
                    levelsSingleton.levelsData.volume = 1f
                    // The click sound plays only after sound is turned on, so muting stays silent.
                    stageCallbacks.click()
                }
            }
        })
        // Every cell is a MENU_BTN_SIZE square; the empty half-size row below spaces the play
        // button from the top buttons.
        mainTable.defaults().size(MENU_BTN_SIZE).expandX()
        mainTable.add(volume).left().padLeft(MENU_BTN_SIZE)
        mainTable.add(menuBtn).right().padRight(MENU_BTN_SIZE).row()
        mainTable.add().size(MENU_BTN_SIZE * 0.5f).row()
        // colspan 2 lets the play button span both top columns.
        mainTable.add(playBtn).colspan(2)

        return mainTable
    }

    private fun initMenuTable(): Table {
        menuTable.isVisible = false
        menuBtnsStyle.font = assets.manager.get("tipsFont.ttf") as BitmapFont
        menuBtnsStyle.fontColor = Color.valueOf("4f2e11")
        menuBtnsStyle.up = btnsBackground.drawable

        val menuItemsNames = arrayOf(
            "Поделиться приложением",
            "Оценить приложение",
            "Отключить рекламу",
            "Написать письмо",
            "Больше приложений",
            "Загрузить соханения"
        )
        val buttonSize = MENU_BTN_SIZE * (btnsBackground.width / btnsBackground.height)
        menuTable.defaults().size(buttonSize, MENU_BTN_SIZE * 0.85f)
        // The six buttons map by index to the cases in menuItemClicked; the last gets no row()
        // since nothing follows it.
        for (i in 0..5) {
            val btn = ImageTextButton(menuItemsNames[i], menuBtnsStyle)
            btn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    menuItemClicked(i)
                }
            })
            if (i < 5)
                menuTable.add(btn).row() else menuTable.add(btn)
        }
        return menuTable
    }

    private fun initRewardTable(): Table {
        rewardTable.isVisible = false

        val getRewardBtn = Image(assets.getImg("imgs/get_reward_btn.png"))
        getRewardBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                // Claiming adds 5 gold to dataEasy and stores rewardDay, so the check in
                // setViewport will not offer it again that day, then saves locally.
                levelsSingleton.levelsData.dataEasy.apply {
                    this.gold += 5
                }
                rewardTable.isVisible = false
                levelsSingleton.levelsData.rewardDate = rewardDay
                gpgsBillingCallbacks.saveToLocal()
            }
        })

        val rewardBackImg = Image(assets.getImg("imgs/btn_background2.png"))
        rewardBackImg.setScaling(Scaling.fit)

        val rewardImg = Image(assets.getImg("imgs/coin.png"))
        rewardImg.setScaling(Scaling.fit)

        val greatLabelStyle = Label.LabelStyle()
        greatLabelStyle.font = assets.manager.get("levelFont.ttf") as BitmapFont
        greatLabelStyle.fontColor = Color.valueOf("f9edcc")

        val commonLabelStyle = Label.LabelStyle()
        commonLabelStyle.font = assets.manager.get("keyboardFont.ttf") as BitmapFont
        commonLabelStyle.fontColor = Color.valueOf("f9edcc")

        val greatTitle = Label("ПОЗДРАВЛЯЕМ!", greatLabelStyle)
        val greatCommonInfo = Label("ВЫ ПОЛУЧИЛИ ДНЕВНОЙ БОНУС", commonLabelStyle)
        greatCommonInfo.setFontScale(0.75f)
        val greatReward = Label("+5", greatLabelStyle)

        rewardTable.apply {
            // The size is five sixths of the stage, and the position centres it: with width 720 it
            // is 600 wide at x = 360 - 300 = 60.
            rewardBackImg.setSize(this@StartStage.width / 1.2f, this@StartStage.height / 1.2f)
            rewardBackImg.setPosition(
                this@StartStage.width / 2 - (this@StartStage.width / 2.4f),
                this@StartStage.height / 2 - (this@StartStage.height / 2.4f))
            // Added as a plain actor rather than a cell, so the table layout does not place it;
            // being added before the cells, it draws behind them.
            addActor(rewardBackImg)
            add(greatTitle).colspan(2).row()
            add(greatCommonInfo).colspan(2).row()
            add(rewardImg).size(MENU_BTN_SIZE*0.8f).right()
            add(greatReward).left().row()
            add(getRewardBtn).size(
                MENU_BTN_SIZE * getRewardBtn.width / getRewardBtn.height,
                MENU_BTN_SIZE).colspan(2)
        }

        return rewardTable
    }

    private fun initNoAdsTable():Table{
        noAdsMenuTable.isVisible = false

        noAdsMenuTable.clear()
        val noAdsNativeAdsBtn = Image(assets.manager.get("imgs/btn_ok.png", Texture::class.java))
        // Pressing OK closes the notice and sets noAdsTableShowed, so the next "disable ads" tap
        // in menuItemClicked goes straight to the purchase.
        noAdsNativeAdsBtn.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                noAdsMenuTable.isVisible = false
                menuTable.isVisible = false
                levelsSingleton.levelsData.noAdsTableShowed = true
                stageCallbacks.click()
                gpgsBillingCallbacks.saveToLocal()
            }
        })

        val notAdsImg = Image(assets.manager.get("imgs/no_ads.png", Texture::class.java))
        notAdsImg.setScaling(Scaling.fit)
        notAdsImg.setSize(width * 0.9f,
            height * 0.8f)
        // Moving by half the difference between stage and image size centres the image on the
        // stage.
        notAdsImg.moveBy(width / 2f - notAdsImg.width / 2f, height / 2f - notAdsImg.height / 2f)
        noAdsMenuTable.addActor(notAdsImg)
        // expandY with bottom pins the OK button to the lower edge, raised by one MENU_BTN_SIZE.
        noAdsMenuTable.add(noAdsNativeAdsBtn).expandY().bottom().padBottom(MENU_BTN_SIZE)
            .size(
                MENU_BTN_SIZE * 0.8f*(noAdsNativeAdsBtn.width/noAdsNativeAdsBtn.height),
                MENU_BTN_SIZE*0.8f)
        return noAdsMenuTable
    }

    internal fun menuItemClicked(index: Int) {
        stageCallbacks.click()
        when (index) {
            0 -> modelCallbacks.share()
            1 -> modelCallbacks.rate()
            // The first time, the notice is shown; once its OK button has been pressed, the
            // "no_ads" purchase starts instead.
            2 -> if (levelsSingleton.levelsData.noAdsTableShowed){
                closeAllTables()
                gpgsBillingCallbacks.purchase("no_ads")
            } else {
                closeAllTables()
                noAdsMenuTable.isVisible = true
            }
            3 -> modelCallbacks.feedback()
            4 -> modelCallbacks.moreApps()
            5 -> modelCallbacks.showSaveMenu()
        }
    }

    override fun setViewport(viewport: Viewport?) {
        super.setViewport(viewport)
        // This must be set before the init calls below, since each one reads it for cell sizes.
        MENU_BTN_SIZE = width * 0.1f
        val backForWord = Image(
            NinePatch(backForLogo, 2, 2, 2, 2))
        backForWord.setSize(width, height / 4)
        backForWord.moveBy(0f, height / 2 - backForWord.height / 2)
        addActor(backForWord)

        logoImg.setScaling(Scaling.fit)
        logoImg.setSize(
            width / 1.5f,
            height / 1.5f)
        logoImg.setPosition(
            width / 2 - logoImg.width / 2,
            height / 2 - logoImg.height / 2)
        // The strip and logo are added before the stack, so every overlay draws over them.
        addActor(logoImg)

        // Stack children draw in order, so the no-ads notice, added last, sits on top.
        stack.add(initMainTable().bottom().padBottom(height / 7))
        stack.add(initMenuTable())
        stack.add(gameStatesTable)
        stack.add(initRewardTable())
        stack.add(initNoAdsTable().apply {
            setSize(this@StartStage.width*0.9f, this@StartStage.height*0.8f)
        })

        // Any tap outside the menu button closes the menu and the saves list
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // A tap inside the menu button's square is left alone so the button's own toggle
                // is not undone.
                if(x >= menuBtn.x && x <= menuBtn.x + MENU_BTN_SIZE && y >= menuBtn.y && y <= menuBtn.y + MENU_BTN_SIZE){
                    //menu button clicked
                } else {
                    menuTable.isVisible = false
                    gameStatesTable.isVisible = false
                }
                super.clicked(event, x, y)
            }
        });
        // Filling the parent makes every stacked table span the whole stage.
        stack.setFillParent(true)

        addActor(stack)

        // The daily bonus is offered once per day, within an hour after 11:59:59
        val currTime = TimeUtils.millis()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY,11)
        calendar.set(Calendar.MINUTE,59)
        calendar.set(Calendar.SECOND,59)
        val beginTime = calendar.timeInMillis
        // 3600000 ms is one hour.
        val endTime = beginTime + 3600000
        // Checked only here, once per viewport setup; a stored rewardDate equal to rewardDay means
        // the bonus was already claimed today.
        if(rewardDay != levelsSingleton.levelsData.rewardDate){
            if(currTime >= beginTime && currTime <= endTime) {
                rewardTable.isVisible = true
                isAnyTableVisible = true
            }
        }
    }
}
