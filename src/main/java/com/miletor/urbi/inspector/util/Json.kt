package com.miletor.urbi.inspector.util

import org.json.JSONException
import org.json.JSONObject

/**
 * A JSONObject whose put methods swallow JSONException instead of throwing it.
 * Built from alternating key/value arguments,
 * like:    val json = Json("x", "5", "y", "9", "k", "5")
 *          json["x"] -> "5"
 */
class Json : JSONObject {

    constructor(vararg params: Any?) {
        // An odd count of arguments, a non-String key or a null value throws here, because only
        // put's JSONException is caught.
        for (i in params.indices step 2) put(params[i] as String, params[i + 1] as Any)
    }

    override fun put(name: String, value: Boolean): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: JSONException) {
            // On JSONException the entry is skipped and the same object is returned, so chained
            // puts keep going.
            this
        }
    }

    override fun put(name: String, value: Long): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: JSONException) {
            this
        }
    }

    override fun put(name: String, value: Int): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: JSONException) {
            this
        }
    }

    override fun put(name: String, value: Any): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: JSONException) {
            this
        }
    }

}
