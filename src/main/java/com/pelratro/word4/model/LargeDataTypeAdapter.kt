/*
 * Serializes progress by hand, writing each level as only its opened flag and stars under
 * dataEasy, then the top-level settings; reading is handed to Gson's reflective adapter for
 * LevelsData.
 */
package com.pelratro.word4.model

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Streams LevelsData field by field, in the shape a plain Gson reads back.
 */
class LargeDataTypeAdapter : TypeAdapter<LevelsData>() {

    override fun write(out: JsonWriter, value: LevelsData) {
        out.beginObject()
        out.name("dataEasy").beginObject()
        out.name("levels").beginArray()
        for (level in value.dataEasy.levels) {
            out.beginObject().name("opened").value(level.opened).name("stars").value(level.stars.toLong()).endObject()
        }
        out.endArray()
        out.name("stars").value(value.dataEasy.stars.toLong())
        out.name("gold").value(value.dataEasy.gold.toLong())
        out.endObject()
        out.name("currentLevel").value(value.currentLevel.toLong())
        out.name("volume").value(value.volume.toDouble())
        out.name("rewardDate").value(value.rewardDate.toLong())
        out.name("noAdsTableShowed").value(value.noAdsTableShowed)
        out.endObject()
    }

    /**
     * A fresh Gson has no custom adapters, so reading doesn't come back here; it fills the fields
     * whose names match the keys written above.
     */
    override fun read(reader: JsonReader): LevelsData = Gson().getAdapter(LevelsData::class.java).read(reader)
}
