/*
 * Adds org.json lookup helpers that return null when no match is found.
 */
@file:JvmName("JsonKt")

package com.miletor.urbi.inspector.util

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.findItem(key: String, value: Int): JSONObject? {
    for (i in 0 until this.length()) {
        val item = this.getJSONObject(i)
        // Items that lack the key read as 0, so searching for 0 also matches them.
        if (item.optInt(key, 0) == value) return item
    }
    return null
}

fun JSONObject.getStringOrNull(key: String): String? {
    val value = this.opt(key)
    return if (value is String) value else null
}
