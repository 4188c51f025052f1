/*
 * Drives the sign-in screen against the stub server. A good sign-in loads and caches all three
 * data sets, today's cached copy wins over the server's, and a wrong password stores no user.
 */
package com.miletor.urbi.inspector

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val server = InspectorServer()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun clearRoot() = clearLocalStorageRoot()

    /** Signs in on the launched screen and returns the status once the background work has shown it. */
    private fun signIn(password: String): String {
        // setup() runs create, start and resume, so the click listener is set.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<EditText>(R.id.email).setText(EMAIL)
        activity.requireViewById<EditText>(R.id.password).setText(password)
        activity.requireViewById<Button>(R.id.sign_in).performClick()
        val status = activity.requireViewById<TextView>(R.id.status)
        // The status is posted with runOnUiThread, which Robolectric's main looper runs only when
        // idled; this polls for up to about ten seconds.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (status.text.isNotEmpty()) return status.text.toString()
            Thread.sleep(100)
        }
        throw AssertionError("No status was shown")
    }

    @Test
    fun signsInAndLoadsTheDaysData() {
        // 3 and 2 are the counts of ticket codes and tickets that the stub sends.
        assertEquals(context.getString(R.string.loaded, 3, 2), signIn(PASSWORD))
        val folder = File(context.getDir("cached", Context.MODE_PRIVATE), EMAIL)
        for (name in listOf("ticket_codes", "tickets", "stations_and_zones")) {
            assertTrue(name, File(folder, "$name.json").isFile)
        }
    }

    @Test
    fun todaysCachedCopyComesFirst() {
        // Saving needs a user, so one is set before the cached tickets are written.
        Settings(context).currentUser = EMAIL
        LocalStorage.saveTickets(context, JSONArray("""[{"id":9}]"""))
        // One cached ticket against the server's two shows that the cache was used.
        assertEquals(context.getString(R.string.loaded, 3, 1), signIn(PASSWORD))
    }

    @Test
    fun wrongPasswordFailsAndSetsNoUser() {
        assertEquals(context.getString(R.string.sign_in_failed), signIn("wrong"))
        // login fails before currentUser is set, so no user is stored.
        assertFalse(Settings(context).hasCurrentUser())
    }
}
