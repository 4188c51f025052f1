package com.miletor.urbi.inspector

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

/**
 * The launcher screen: signs the inspector in, then takes each of the day's data sets from
 * today's cache, or else from the server, which it saves.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val email = requireViewById<EditText>(R.id.email)
        val password = requireViewById<EditText>(R.id.password)
        val status = requireViewById<TextView>(R.id.status)
        requireViewById<Button>(R.id.sign_in).setOnClickListener {
            val user = email.text.toString()
            val plainPassword = password.text.toString()
            // The network calls block, so they run off the main thread.
            Thread {
                val text = signInAndLoad(user, plainPassword)
                runOnUiThread { status.text = text }
            }.start()
        }
    }

    private fun signInAndLoad(email: String, plainPassword: String): String {
        val api = API()
        val key = api.login(email, plainPassword) ?: return getString(R.string.sign_in_failed)
        Settings(this).currentUser = email

        val ticketCodes = LocalStorage.loadTicketCodes(this)
            ?: api.getTicketCodes(key)?.also { LocalStorage.saveTicketCodes(this, it) }
        val tickets = LocalStorage.loadTickets(this)
            ?: api.getTickets(key)?.also { LocalStorage.saveTickets(this, it) }
        val stationsAndZones = LocalStorage.loadStationsAndZones(this)
            ?: api.getStationAndZones(key)?.also { LocalStorage.saveStationsAndZones(this, it) }

        if (ticketCodes == null || tickets == null || stationsAndZones == null) {
            return getString(R.string.loading_failed)
        }
        return getString(R.string.loaded, ticketCodes.length(), tickets.length())
    }
}
