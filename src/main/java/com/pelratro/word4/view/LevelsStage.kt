/*
 * Shows a scrollable grid of level buttons, five per row, with back, achievements and rating
 * controls along the top. setViewport sizes everything from the stage width, fills the shared
 * button styles and stacks the top controls over a vertical-only scroll pane. updateFullUI
 * rebuilds every level button, and updateLevel restyles one button in place. Each button's look
 * depends on the level's opened flag and star count in levelsSingleton. Clicking an opened level
 * stores it as current and asks the stage callbacks to start the game.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.viewport.Viewport
import com.pelratro.word4.levelsSingleton
import com.pelratro.word4.utils.AssetManager

class LevelsStage(val assets: AssetManager): BaseStage() {

    private val levels = ArrayList<ImageTextButton>()
    private val upControlsTable = Table()
    private val scrolledTable = Table()
    /**
     * Button size is 8% of the stage width; setViewport computes it again after the viewport is
     * set.
     */
    private var MENU_BTN_SIZE = width * 0.08f

    private val scrollPane = ScrollPane(scrolledTable)
    private val stack = Stack()

    /**
     * Property initializers and init blocks run in declaration order, so this runs right after
     * scrolledTable and scrollPane are created.
     */
    init {
        scrolledTable.center()
    }
    private val stageBackground = Image(assets.getImg("imgs/background.png"))
    private val backBtn = Image(assets.getImg("imgs/btn_back.png"))
    private val achievementsBtn = Image(assets.getImg("imgs/btn_achiv.png"))
    private val raitingBtn = Image(assets.getImg("imgs/btn_raiting.png"))

    /**
     * Set as a side effect of getLevelButtonStyle to the most recently styled level with at least
     * one star; it is never reset, so the highest starred index wins after a full rebuild.
     */
    private var lastStaredLevel = 0

    // Styles are filled in initStyles() once the viewport is set
    private val lvlBtnStyleOpened = ImageTextButton.ImageTextButtonStyle()

    private val lvlBtnStyle1Star = ImageTextButton.ImageTextButtonStyle()

    private val lvlBtnStyle2Star = ImageTextButton.ImageTextButtonStyle()

    private val lvlBtnStyle3Star = ImageTextButton.ImageTextButtonStyle()

    private val lvlBtnStyleClosed = ImageTextButton.ImageTextButtonStyle()

    fun updateFullUI(){
        initLevelsTable()
    }

    /**
     * Index must be a valid position in levels, which only holds buttons after updateFullUI has
     * run.
     */
    fun updateLevel(index:Int){
        levels[index].style = getLevelButtonStyle(index)
        levels[index].label.setText(getLevelIndexIfOpen(index))
    }

    fun scrollToLastStared(){
        val levelsQuant = levelsSingleton.levelsData.dataEasy.levels.size
        // Rounds down to the first level of that row, then divides by the level count to get a
        // scroll fraction, e.g. level 12 of 50 gives 10 / 50 = 0.2.
        val scrolY = (lastStaredLevel - lastStaredLevel%5).toFloat()/levelsQuant

        Gdx.app.log("eox", "scrolY->"+scrolY)

        // Layout runs first so the pane knows its maximum scroll before the percentage is applied;
        // updateVisualScroll then jumps there without animating.
        scrollPane.layout()
        scrollPane.setScrollPercentY(scrolY)
        scrollPane.updateVisualScroll()
    }

    fun loadLevel(index: Int){
        // Clicks on closed levels do nothing.
        if(levelsSingleton.levelsData.dataEasy.levels[index].opened) {
            levelsSingleton.levelsData.currentLevel = index
            this.stageCallbacks.startGame()
        }
    }

    private fun initStyles(){
        lvlBtnStyleOpened.apply {
            up = Image(assets.getImg("imgs/btn_2.png")).drawable
            font = assets.manager["levelFont.ttf"] as BitmapFont
            fontColor = Color.valueOf("f9edcc")
        }
        lvlBtnStyle1Star.apply {
            up = Image(assets.getImg("imgs/level_1_star.png")).drawable
            font = assets.manager["levelFont.ttf"] as BitmapFont
            fontColor = Color.valueOf("f9edcc")
        }
        lvlBtnStyle2Star.apply {
            up = Image(assets.getImg("imgs/level_2_star.png")).drawable
            font = assets.manager["levelFont.ttf"] as BitmapFont
            fontColor = Color.valueOf("f9edcc")
        }
        lvlBtnStyle3Star.apply {
            up = Image(assets.getImg("imgs/level_3_star.png")).drawable
            font = assets.manager["levelFont.ttf"] as BitmapFont
            fontColor = Color.valueOf("f9edcc")
        }
        lvlBtnStyleClosed.apply {
            up = Image(assets.getImg("imgs/level_closed.png")).drawable
            font = assets.manager["levelFont.ttf"] as BitmapFont
            // A clear font colour hides any text on locked buttons, whose label is empty anyway.
            fontColor = Color.CLEAR
        }
    }

    private fun initUpControls(): Table{
        raitingBtn.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                gpgsBillingCallbacks.showBoard("YOUR_LEADERBOARD_ID")
            }
        })
        achievementsBtn.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                gpgsBillingCallbacks.showBoard("ach_board")
            }
        })
        backBtn.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                stageCallbacks.back()
            }
        })
        upControlsTable.run {
            // Each of the three icons gets the same size and an equal share of the width, in back,
            // achievements, rating order from left to right.
            defaults().size(MENU_BTN_SIZE).expandX()

            add(backBtn)
            add(achievementsBtn)
            add(raitingBtn)

            return upControlsTable
        }
    }

    private fun initLevelsTable() : Table {
        // Scrolling is vertical only.
        scrollPane.setScrollingDisabled(true, false)
        // Both the table and the button list are cleared, so a button's position in levels always
        // equals its level index, which updateLevel relies on.
        scrolledTable.clear()
        levels.clear()
        scrolledTable.run {
            defaults().size(MENU_BTN_SIZE * 1.5f).pad(MENU_BTN_SIZE * 0.2f).center()

            // The range includes getLevelsCount() itself.
            for (i in 0..modelCallbacks.getLevelsCount()) {

                val levelButton =
                    ImageTextButton(getLevelIndexIfOpen(i), getLevelButtonStyle(i))
                // Index 99 shows "100", so three-digit labels shrink to 0.75 and labels from
                // "1000" up shrink to 0.7.
                if (i > 98 && i < 999){
                    levelButton.getLabel().setFontScale(0.75F);
                }else if (i > 998){
                    levelButton.getLabel().setFontScale(0.7F);
                }

                levelButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        // Each listener captures its own i, so the click loads the level its
                        // button shows.
                        loadLevel(i)
                        super.clicked(event, x, y)
                    }
                })
                // A new row starts before every fifth button, giving rows of five.
                if (i % 5 == 0)
                    row()
                add(levelButton)

                levels.add(levelButton)
            }
            return scrolledTable
        }
    }

    private fun getLevelButtonStyle(index: Int): ImageTextButton.ImageTextButtonStyle{
        return if(levelsSingleton.levelsData.dataEasy.levels[index].opened){
            when(levelsSingleton.levelsData.dataEasy.levels[index].stars){
                0 -> lvlBtnStyleOpened
                1 -> {lastStaredLevel = index; lvlBtnStyle1Star}
                2 -> {lastStaredLevel = index; lvlBtnStyle2Star}
                3 -> {lastStaredLevel = index; lvlBtnStyle3Star}
                else -> lvlBtnStyleOpened
            }
        }else
            lvlBtnStyleClosed
    }

    private fun getLevelIndexIfOpen(index: Int) :String {
        // Labels are 1-based, so index 0 shows "1".
        return if (levelsSingleton.levelsData.dataEasy.levels[index].opened)
            (index + 1).toString()
        else ""
    }

    override fun setViewport(viewport: Viewport) {
        super.setViewport(viewport)
        // Sizes and styles are set here before the layout is built, so any later updateFullUI call
        // finds the level styles already filled.
        MENU_BTN_SIZE = width * 0.08f
        initStyles()
        stack.run {
            setFillParent(true)

            add(initUpControls().apply { top().padTop(MENU_BTN_SIZE * 0.3f) })
            add(Table().apply {
                // The scroll pane takes 80% of the stage width and 70% of its height, centred
                // under the top controls.
                add(scrollPane).size(this@LevelsStage.width * 0.8f, this@LevelsStage.height * 0.7f).center().padTop(MENU_BTN_SIZE * 0.3f)
            })

        }
        this@LevelsStage.run {
            addActor(stack.apply { setFillParent(true) })
        }
    }

}
