/*
 * Runs one word-search level: tapping keys builds a word from the letters of the level's key word,
 * and the typed text is checked against the level's word list after every key. setViewport has to
 * run first to size and build the layout; updateFullUI then loads a level through modelCallbacks
 * and resets all per-level state. Typed finds and paid hints both raise counts in revealed, from
 * which word labels, the progress bar and stars are derived. updateStars turns finds into stars by
 * thirds and, only when a level's stored stars rise, updates shared progress in levelsSingleton,
 * opens a level, submits the score and saves.
 */
package com.pelratro.word4.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.Viewport
import com.pelratro.word4.levelsSingleton
import com.pelratro.word4.utils.AssetManager

class GameStage(val assets: AssetManager) : BaseStage() {

    /**
     * True while the tips or buy overlay has been opened from this stage; closeAllTables resets
     * it.
     */
    var isAnyTableVisible = false
    private var MENU_BTN_SIZE = width * 0.08f

    /**
     * Layers the main table under the tips and buy overlays, in the order setViewport adds them.
     */
    private val stack = Stack()
    private val mainTable = Table()
    private val keyboardTable = Table()
    private val wordsTable = Table()
    private val starsTable = Table()
    val tipsTable = Table()
    val buyTable = Table()

    private val keyStyle = ImageTextButton.ImageTextButtonStyle()
    private val keyCheckedStyle = ImageTextButton.ImageTextButtonStyle()
    private val levelLabelStyle = Label.LabelStyle()
    private val balanceLabelStyle = Label.LabelStyle()
    private val wordFieldStyle = Label.LabelStyle()
    private val wordsFieldStyle = Label.LabelStyle()
    private val tipsLabelStyle = Label.LabelStyle()
    private val progressStyle = ProgressBar.ProgressBarStyle()

    private lateinit var levelLabel: Label
    private lateinit var goldLabel: Label
    lateinit var typedWordLabel: Label
    private lateinit var progressBar: ProgressBar

    private var keyWord = ""
    private var words = ArrayList<String>()
    /**
     * One button per character of keyWord, indexed like it, so repeated letters are still separate
     * keys.
     */
    val keys = ArrayList<ImageTextButton>()
    /**
     * Parallel to words: label i shows words[i] masked by revealed[i].
     */
    val wordLabels = ArrayList<Label>()
    // Indexes of the keys in the typed word, in the order they were pressed
    private val typedKeys = ArrayList<Int>()
    // How many leading letters of each word are shown; a found word shows all of them
    private var revealed = IntArray(0)
    /**
     * Row the tips overlay acts on; set only by wordClicked, so useLetter relies on it having run
     * first.
     */
    private var tipWordIndex = -1
    // The row last tapped: words of one length share a mask, so the mask alone can't tell them apart
    private var tappedWordIndex = -1

    fun closeAllTables() {
        tipsTable.isVisible = false
        buyTable.isVisible = false
        isAnyTableVisible = false
    }

    /**
     * Loads the level from modelCallbacks and resets all per-level state; it writes to labels and
     * the progress bar that setViewport builds, so it must run after it. A null key word or word
     * list becomes empty.
     */
    fun updateFullUI() {
        keyWord = modelCallbacks.getKeyWord() ?: ""
        words = modelCallbacks.getArrayOfWords() ?: ArrayList()
        revealed = IntArray(words.size)
        typedKeys.clear()
        closeAllTables()
        levelLabel.setText((levelsSingleton.levelsData.currentLevel + 1).toString())
        updateGold(0)
        typedWordLabel.setText("")
        initKeyboard()
        initWordsTable()
        progressBar.setRange(0f, words.size.toFloat())
        updateStars()
    }

    /**
     * Changes gold by add, negative to spend, and refreshes its label; it does not save. Adding 0
     * only refreshes the label.
     */
    fun updateGold(add: Int) {
        levelsSingleton.levelsData.dataEasy.gold += add
        goldLabel.setText(levelsSingleton.levelsData.dataEasy.gold.toString())
    }

    fun charClicked(i: Int, keyBtn: ImageTextButton) {
        // Each key can join the typed word once, until backspace or clearing frees it.
        if (typedKeys.contains(i)) return
        typedKeys.add(i)
        keyBtn.style = keyCheckedStyle
        stageCallbacks.click()
        updateTypedWord()
        // Checked after every key, so a word matches the moment its last letter is typed.
        checkWord()
    }

    /**
     * word is a row's label text without spaces, such as "Г****". Rows are searched with
     * tappedWordIndex first (sortedByDescending puts true before false and keeps the rest in
     * order), then the first unfound row whose masked text matches. Found rows are skipped, so
     * tapping one opens nothing.
     */
    fun wordClicked(word: String) {
        val index = words.indices.sortedByDescending { it == tappedWordIndex }
                .firstOrNull { !isFound(it) && wordLabels[it].text.toString().replace(" ", "") == word } ?: return
        tipWordIndex = index
        buyTable.isVisible = false
        tipsTable.isVisible = true
        isAnyTableVisible = true
    }

    private fun backspace() {
        if (typedKeys.isEmpty()) return
        keys[typedKeys.removeAt(typedKeys.size - 1)].style = keyStyle
        updateTypedWord()
    }

    private fun clearTypedWord() {
        typedKeys.forEach { keys[it].style = keyStyle }
        typedKeys.clear()
        updateTypedWord()
    }

    private fun updateTypedWord() {
        typedWordLabel.setText(typedKeys.map { keyWord[it] }.joinToString(""))
    }

    private fun checkWord() {
        // Only an exact, whole-word match counts; otherwise typing simply goes on.
        val index = words.indexOf(typedWordLabel.text.toString())
        if (index < 0) return
        if (!isFound(index)) {
            wordFound(index)
        } else {
            // A repeat is reported and the input cleared, but stars stay as they were.
            showAlreadyFound()
            clearTypedWord()
        }
    }

    /**
     * A word is found once every letter is revealed, whether typed or bought with hints.
     */
    private fun isFound(index: Int) = revealed[index] == words[index].length

    private fun wordFound(index: Int) {
        // Reveal the whole word; after hints this may already be the full length.
        revealed[index] = words[index].length
        wordLabels[index].setText(wordLabelText(index))
        clearTypedWord()
        stageCallbacks.click(true)
        updateStars()
    }

    private fun showAlreadyFound() {
        val label = Label("Уже найдено", tipsLabelStyle)
        label.setPosition(width / 2 - label.prefWidth / 2, height * 0.55f)
        // Fades out over one second, then LabelRemover runs at the end of the sequence.
        label.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.run(LabelRemover(label))))
        addActor(label)
    }

    /**
     * Spends 5 gold to reveal the next letter of the tipped word and saves locally. With under 5
     * gold the tips overlay is swapped for the buy overlay and isAnyTableVisible stays true.
     * Example: 32 gold and "ГРАММ" take five uses, leaving 7 gold, and the fifth use completes the
     * word.
     */
    private fun useLetter() {
        if (levelsSingleton.levelsData.dataEasy.gold < 5) {
            tipsTable.isVisible = false
            buyTable.isVisible = true
            return
        }
        updateGold(-5)
        gpgsBillingCallbacks.saveToLocal()
        revealed[tipWordIndex] += 1
        wordLabels[tipWordIndex].setText(wordLabelText(tipWordIndex))
        if (isFound(tipWordIndex)) {
            closeAllTables()
            wordFound(tipWordIndex)
        }
    }

    /**
     * Shows the revealed leading letters and an asterisk for each hidden one, spaced: "ГРАММ" with
     * 1 revealed gives "Г * * * *".
     */
    private fun wordLabelText(index: Int): String =
            words[index].mapIndexed { i, c -> if (i < revealed[index]) c else '*' }.joinToString(" ")

    /**
     * Sets the bar to the number found and converts it to stars by thirds with integer maths: with
     * 12 words, 4 found give 1, 8 give 2, all 12 give 3. The stars lit are the larger of this
     * count and modelCallbacks.getStarCount(), the others dimmed to 0.3 alpha.
     */
    private fun updateStars() {
        val foundCount = words.indices.count { isFound(it) }
        progressBar.value = foundCount.toFloat()
        val stars = when {
            foundCount == words.size -> 3
            foundCount * 3 >= words.size * 2 -> 2
            foundCount * 3 >= words.size -> 1
            else -> 0
        }
        val shown = maxOf(stars, modelCallbacks.getStarCount().toInt())
        starsTable.children.forEachIndexed { i, star -> star.color.a = if (i < shown) 1f else 0.3f }

        val levelsData = levelsSingleton.levelsData
        val level = levelsData.dataEasy.levels[levelsData.currentLevel]
        // Progress is stored only when this round beats the level's stored stars, so here a level
        // never loses stars and nothing is saved otherwise.
        if (stars <= level.stars) return
        // Adding only the difference keeps the total equal to the sum of level stars; 1 stored and
        // 2 earned adds 1.
        levelsData.dataEasy.stars += stars - level.stars
        // A level's first star opens the first closed level in the list, which need not be the
        // next index; later stars open nothing.
        if (level.stars == 0) {
            val nextLevel = levelsData.dataEasy.levels.indexOfFirst { !it.opened }
            if (nextLevel >= 0) {
                levelsData.dataEasy.levels[nextLevel].opened = true
                stageCallbacks.updateLevel(nextLevel)
            }
        }
        level.stars = stars
        stageCallbacks.updateLevel(levelsData.currentLevel)
        gpgsBillingCallbacks.submitScore(levelsData.dataEasy.stars.toLong())
        if (stars == 3) gpgsBillingCallbacks.unlockAchievement("YOUR_ACHIEVEMENT_ID")
        gpgsBillingCallbacks.saveToLocal()
        gpgsBillingCallbacks.saveToCloud()
    }

    private fun initKeyboard() {
        keyboardTable.clear()
        keys.clear()
        // Defaults apply only to cells added after them, so they are set before the keys.
        keyboardTable.defaults().size(MENU_BTN_SIZE).pad(MENU_BTN_SIZE * 0.05f)
        keyWord.forEachIndexed { i, c ->
            val keyBtn = ImageTextButton(c.toString(), keyStyle)
            keyBtn.addListener(KeyboardButtonClickListener(i, keyBtn, this))
            keyboardTable.add(keyBtn)
            keys.add(keyBtn)
        }
    }

    private fun initWordsTable() {
        wordsTable.clear()
        wordLabels.clear()
        words.indices.forEach { i ->
            val label = Label(wordLabelText(i), wordsFieldStyle)
            val group = HorizontalGroup()
            group.addActor(label)
            // Added before the second listener so the tapped row is recorded first when both
            // handle the click.
            group.addListener(clickListener { tappedWordIndex = i })
            group.addListener(HorizontalWidgetClickListener(label, this, group))
            wordsTable.add(group).pad(MENU_BTN_SIZE * 0.1f).left()
            if (i % 2 == 1) wordsTable.row()
            wordLabels.add(label)
        }
    }

    private fun clickListener(onClick: () -> Unit) = object : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            super.clicked(event, x, y)
            onClick()
        }
    }

    private fun button(img: String, onClick: () -> Unit): Image {
        val image = Image(assets.getImg(img))
        image.addListener(clickListener(onClick))
        return image
    }

    private fun initStyles() {
        keyStyle.up = Image(assets.getImg("imgs/keyboard.png")).drawable
        keyStyle.font = assets.manager.get("keyboardFont.ttf") as BitmapFont
        // Checked keys differ only by font; they share the same background.
        keyCheckedStyle.up = keyStyle.up
        keyCheckedStyle.font = assets.manager.get("keyboardFontChecked.ttf") as BitmapFont
        levelLabelStyle.font = assets.manager.get("levelFont.ttf") as BitmapFont
        levelLabelStyle.fontColor = Color.valueOf("f9edcc")
        balanceLabelStyle.font = assets.manager.get("balanceFont.ttf") as BitmapFont
        wordFieldStyle.font = assets.manager.get("wordField.ttf") as BitmapFont
        wordsFieldStyle.font = assets.manager.get("wordsFieldFont.ttf") as BitmapFont
        tipsLabelStyle.font = assets.manager.get("tipsFont.ttf") as BitmapFont
        progressStyle.background = Image(assets.getImg("imgs/back_line_game.png")).drawable
        progressStyle.knobBefore = Image(assets.getImg("imgs/line_game.png")).drawable
    }

    private fun initUpControls(): Table {
        levelLabel = Label("", levelLabelStyle)
        goldLabel = Label("", balanceLabelStyle)
        val lvlStack = Stack(Image(assets.getImg("imgs/back_lvl.png")), levelLabel.apply { setAlignment(Align.center) })
        val goldTable = Table().apply {
            add(Image(assets.getImg("imgs/coin.png")).apply { setScaling(Scaling.fit) }).size(MENU_BTN_SIZE * 0.5f)
            add(goldLabel).padLeft(MENU_BTN_SIZE * 0.1f)
        }
        val goldStack = Stack(Image(assets.getImg("imgs/back_money.png")), goldTable)
        return Table().apply {
            defaults().height(MENU_BTN_SIZE).expandX()
            add(button("imgs/btn_back_game.png") { stageCallbacks.back() }).width(MENU_BTN_SIZE)
            add(lvlStack).width(MENU_BTN_SIZE * 1.5f)
            add(goldStack).width(MENU_BTN_SIZE * 2f)
            add(button("imgs/buy_coins.png") { showBuyTable() }).width(MENU_BTN_SIZE)
        }
    }

    private fun showBuyTable() {
        stageCallbacks.click()
        tipsTable.isVisible = false
        buyTable.isVisible = true
        isAnyTableVisible = true
    }

    /**
     * Two-column layout: top controls, then stars beside the progress bar, the vertically
     * scrolling word list, the typed word beside backspace, then the keyboard; full-width rows
     * span both columns.
     */
    private fun initMainTable(): Table {
        typedWordLabel = Label("", wordFieldStyle)
        // updateFullUI resets this range to 0..word count.
        progressBar = ProgressBar(0f, 1f, 1f, false, progressStyle)
        // updateStars dims these by child index, so their order sets which star lights first.
        listOf("imgs/star.png", "imgs/star2.png", "imgs/star3.png").forEach {
            starsTable.add(Image(assets.getImg(it)).apply { setScaling(Scaling.fit) }).size(MENU_BTN_SIZE * 0.5f)
        }
        mainTable.apply {
            top().padTop(MENU_BTN_SIZE * 0.2f)
            add(initUpControls()).growX().colspan(2).row()
            add(starsTable).padTop(MENU_BTN_SIZE * 0.2f)
            add(progressBar).width(this@GameStage.width * 0.5f).padTop(MENU_BTN_SIZE * 0.2f).row()
            add(ScrollPane(wordsTable).apply { setScrollingDisabled(true, false) })
                    .size(this@GameStage.width * 0.8f, this@GameStage.height * 0.35f).colspan(2).row()
            add(Stack(Image(assets.getImg("imgs/back_word.png")), typedWordLabel.apply { setAlignment(Align.center) }))
                    .size(MENU_BTN_SIZE * 4f, MENU_BTN_SIZE * 0.9f)
            add(button("imgs/btn_backspace.png") { backspace() }).size(MENU_BTN_SIZE * 0.9f).left().row()
            add(keyboardTable).colspan(2).padTop(MENU_BTN_SIZE * 0.2f)
        }
        return mainTable
    }

    private fun initTipsTable(): Table {
        tipsTable.isVisible = false
        tipsTable.background = Image(assets.getImg("imgs/back_tips.png")).drawable
        tipsTable.add(button("imgs/close_table.png") { closeAllTables() }).size(MENU_BTN_SIZE * 0.6f).right().row()
        tipsTable.add(Label("Открыть букву за 5 монет", tipsLabelStyle)).pad(MENU_BTN_SIZE * 0.3f).row()
        tipsTable.add(button("imgs/btn_use_letter.png") { useLetter() }).size(MENU_BTN_SIZE * 3f, MENU_BTN_SIZE)
                .padBottom(MENU_BTN_SIZE * 0.3f)
        // Wrapping lets the Stack fill the wrapper while the overlay keeps its own size, centred.
        return Table().apply { add(tipsTable) }
    }

    private fun initBuyTable(): Table {
        buyTable.isVisible = false
        buyTable.background = Image(assets.getImg("imgs/back_tips.png")).drawable
        buyTable.defaults().size(MENU_BTN_SIZE * 3f, MENU_BTN_SIZE).pad(MENU_BTN_SIZE * 0.1f)
        buyTable.add(button("imgs/close.png") { closeAllTables() }).size(MENU_BTN_SIZE * 0.6f).right().row()
        buyTable.add(button("imgs/buy_1000_coins.png") { gpgsBillingCallbacks.purchase("gold_1000") }).row()
        buyTable.add(button("imgs/buy_2500_coins.png") { gpgsBillingCallbacks.purchase("gold_2500") }).row()
        buyTable.add(button("imgs/buy_5000_coins.png") { gpgsBillingCallbacks.purchase("gold_5000") }).row()
        // The video button uses the same purchase call, with "watchVideo" as its sku.
        buyTable.add(button("imgs/watch_video.png") { gpgsBillingCallbacks.purchase("watchVideo") })
        return Table().apply { add(buyTable) }
    }

    override fun setViewport(viewport: Viewport) {
        super.setViewport(viewport)
        // width is only known once the viewport is set
        MENU_BTN_SIZE = width * 0.08f
        // Styles come first because every init method below builds widgets from them; overlays are
        // added after the main table so they draw over it.
        initStyles()
        stack.setFillParent(true)
        stack.add(initMainTable())
        stack.add(initTipsTable())
        stack.add(initBuyTable())
        addActor(stack)
    }
}
