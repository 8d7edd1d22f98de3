package com.pelratro.word4.model

class DataEasy {
    var levels = ArrayList<Level>()
    /**
     * The total of all levels' stars.
     */
    var stars = 0
    /**
     * GameStage spends 5 per hint letter, and only while at least 5 remain.
     */
    var gold = 0
}
