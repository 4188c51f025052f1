/*
 * Checks that LocalStorage saves each data set to the signed-in user's folder and reads it back
 * the same day. A file from another day, or one without a date, loads as null, so MainActivity
 * fetches that set again.
 */
package com.miletor.urbi.inspector

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun clearRoot() = clearLocalStorageRoot()

    @Test(expected = IllegalStateException::class)
    fun savingWithoutUserThrows() = LocalStorage.saveTickets(context, JSONArray())

    @Test
    fun todaysDataLoadsBackFromTheUsersFolder() {
        Settings(context).currentUser = EMAIL
        val ticketCodes = JSONArray("""[{"id":1}]""")
        val tickets = JSONArray("""[{"id":101},{"id":102}]""")
        val stationsAndZones = JSONObject("""{"zones":[{"id":1}]}""")
        LocalStorage.saveTicketCodes(context, ticketCodes)
        LocalStorage.saveTickets(context, tickets)
        LocalStorage.saveStationsAndZones(context, stationsAndZones)

        assertEquals(ticketCodes.toString(), LocalStorage.loadTicketCodes(context).toString())
        assertEquals(tickets.toString(), LocalStorage.loadTickets(context).toString())
        assertEquals(stationsAndZones.toString(), LocalStorage.loadStationsAndZones(context).toString())
        // The folder is the app's private "cached" directory joined with the email.
        assertEquals(File(context.getDir("cached", Context.MODE_PRIVATE), EMAIL), LocalStorage.rootDir(context))

        // Another user signing in later in the same process gets a folder of their own.
        Settings(context).currentUser = "other@example.com"
        assertNull(LocalStorage.loadTickets(context))
    }

    @Test
    fun dataOfAnotherDayOrWithoutDateLoadsAsNone() {
        Settings(context).currentUser = EMAIL
        // writeText needs the folder to exist, so this relies on rootDir creating it.
        val dir = LocalStorage.rootDir(context)
        // Each file wraps its data with a YYYYMMDD date under the data set's own key, and 20000101
        // is never today.
        File(dir, "ticket_codes.json").writeText("""{"date":20000101,"ticket_codes":[]}""")
        File(dir, "tickets.json").writeText("""{"tickets":[]}""")
        File(dir, "stations_and_zones.json").writeText("""{"date":20000101,"stations_and_zones":{}}""")

        assertNull(LocalStorage.loadTicketCodes(context))
        assertNull(LocalStorage.loadTickets(context))
        assertNull(LocalStorage.loadStationsAndZones(context))
    }
}
