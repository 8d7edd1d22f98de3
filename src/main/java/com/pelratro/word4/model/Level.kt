/*
 * One level's progress: whether it is open and its stars.
 */
package com.pelratro.word4.model

class Level {
    var opened = false
    var stars = 0
}
