/*
 * Runs API against the stub server that the InspectorServer rule starts for each test. Only the
 * right email and password give a key, that key fetches the day's three data sets, and an
 * unreachable server gives null. The last test reads a body through ByteArrayBuffer directly.
 */
package com.miletor.urbi.inspector

import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APITest {
    @get:Rule
    val server = InspectorServer()

    @Test
    fun signIn() {
        assertNotNull(API().login(EMAIL, PASSWORD))
        assertNull(API().login(EMAIL, "wrong"))
        assertNull(API().login("nobody@example.com", PASSWORD))
    }

    @Test
    fun loadsTheDaysDataWithTheKey() {
        val key = API().login(EMAIL, PASSWORD)!!
        assertEquals(server.data.getJSONArray("ticket_codes").toString(), API().getTicketCodes(key).toString())
        assertEquals(server.data.getJSONArray("tickets").toString(), API().getTickets(key).toString())
        assertEquals(server.data.getJSONObject("stations").toString(), API().getStationAndZones(key).toString())
        assertNull(API().getTickets("never-given"))
    }

    @Test
    fun noServerGivesNull() {
        // freePort's socket is already closed, so nothing listens on this port.
        API.URL = "http://127.0.0.1:${freePort()}"
        assertNull(API().login(EMAIL, PASSWORD))
    }

    @Test
    fun responseReaderReadsTheWholeBodyWhateverTheLengthHint() {
        val body = ByteArray(5000) { it.toByte() }
        // 100 is below the 5000-byte body, so the buffer must grow; 9000 is above it; -1 is no
        // hint.
        for (lengthHint in listOf(100, 9000, -1)) {
            // available() of 0, as on a network stream, leaves the hint as it is.
            val stream = object : FilterInputStream(ByteArrayInputStream(body)) {
                override fun available() = 0
            }
            val buffer = API.ByteArrayBuffer.createFromStream(stream, lengthHint)
            // The backing array may be longer than the data, so only the first size bytes are
            // compared.
            assertArrayEquals(body, buffer.buffer.copyOf(buffer.size))
        }
    }
}
