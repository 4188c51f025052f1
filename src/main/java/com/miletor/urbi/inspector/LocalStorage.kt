/*
 * Caches three server payloads as JSON files in a per-user directory of app-private storage. Each
 * save wraps the payload with today's stamp from DateUtils, and each load returns the payload only
 * when that stamp matches today's, so cached data lapses when the day changes. Every save and load
 * goes through rootDir, so all of them throw IllegalStateException when no user is signed in.
 */
package com.miletor.urbi.inspector

import android.content.Context
import android.util.Log
import com.miletor.urbi.inspector.utils.DateUtils
import java.io.File
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object LocalStorage {
    private const val DIR = "cached"
    /**
     * Memoized directory, reused only while its name matches the current user.
     */
    private var root: File? = null

    /**
     * The signed-in user's directory, kept until another user signs in. It throws
     * IllegalStateException when no user is signed in.
     */
    fun rootDir(context: Context): File {
        val settings = Settings(context)
        root?.takeIf { it.name == settings.currentUser }?.let {
            return it
        }

        if (!settings.hasCurrentUser()) {
            throw IllegalStateException("Cannot access User storage without authentication")
        }

        val root = File(context.getDir(DIR, Context.MODE_PRIVATE).absolutePath + File.separator + settings.currentUser)
        // A failed mkdirs is only logged; later writes into the directory then fail.
        if (!root.exists() && !root.mkdirs()) {
            Log.d("TicketInspector", "Failed to create ${root.absolutePath}")
        }
        this.root = root
        return root
    }

    @JvmStatic
    fun loadTicketCodes(context: Context): JSONArray? {
        val json = load(context, "ticket_codes") ?: return null

        // Cached data is valid only on the day it was saved
        val date = json.optInt("date", 0)
        // A missing stamp reads as 0 and is rejected just like a stale one.
        if (date == 0 || date != DateUtils.getYYYYMMDD(Date())) {
            return null
        }

        // A file with a current stamp but no ticket_codes array makes getJSONArray throw, since
        // load's catch does not cover this step.
        return json.getJSONArray("ticket_codes")
    }

    @JvmStatic
    fun saveTicketCodes(context: Context, ticketsCodes: JSONArray) {
        val json = JSONObject()
        json.put("ticket_codes", ticketsCodes)
        json.put("date", DateUtils.getYYYYMMDD(Date()))
        save(context, "ticket_codes", json)
    }

    @JvmStatic
    fun loadTickets(context: Context): JSONArray? {
        val json = load(context, "tickets") ?: return null

        // Cached data is valid only on the day it was saved
        val date = json.optInt("date", 0)
        if (date == 0 || date != DateUtils.getYYYYMMDD(Date())) {
            return null
        }

        return json.getJSONArray("tickets")
    }

    @JvmStatic
    fun saveTickets(context: Context, tickets: JSONArray) {
        val json = JSONObject()
        json.put("tickets", tickets)
        json.put("date", DateUtils.getYYYYMMDD(Date()))
        save(context, "tickets", json)
    }

    @JvmStatic
    fun loadStationsAndZones(context: Context): JSONObject? {
        val json = load(context, "stations_and_zones") ?: return null

        // Cached data is valid only on the day it was saved
        val date = json.optInt("date", 0)
        if (date == 0 || date != DateUtils.getYYYYMMDD(Date())) {
            return null
        }

        return json.getJSONObject("stations_and_zones")
    }

    @JvmStatic
    fun saveStationsAndZones(context: Context, stations: JSONObject) {
        val json = JSONObject()
        json.put("stations_and_zones", stations)
        json.put("date", DateUtils.getYYYYMMDD(Date()))
        save(context, "stations_and_zones", json)
    }

    /**
     * Overwrites any previous file; write errors propagate to the caller, unlike in load.
     */
    private fun save(context: Context, fileName: String, json: JSONObject) {
        val dir = rootDir(context)
        val file = File(dir, "$fileName.json")
        file.writeText(json.toString())
    }

    /**
     * Any failure, including a missing file or malformed JSON, is printed and returns null, which
     * the callers treat as an empty cache.
     */
    private fun load(context: Context, fileName: String): JSONObject? {
        val dir = rootDir(context)
        val file = File(dir, "$fileName.json")
        return try {
            JSONObject(file.readText())
        } catch (ex: Exception) {
            print(ex)
            null
        }
    }


}
