/*
 * Pins the helpers' results for JSON building and search, optional strings, hex digests and date
 * numbers.
 */
package com.miletor.urbi.inspector

import com.miletor.urbi.inspector.util.Json
import com.miletor.urbi.inspector.util.findItem
import com.miletor.urbi.inspector.util.getStringOrNull
import com.miletor.urbi.inspector.utils.DateUtils
import com.miletor.urbi.inspector.utils.HashUtils
import com.miletor.urbi.inspector.utils.toHex
import java.util.Calendar
import java.util.GregorianCalendar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HelpersTest {
    @Test
    fun jsonHelpers() {
        val json = Json("email", "a@b.c", "count", 2)
        // Keys and values alternate, and the output keeps their order.
        assertEquals("""{"email":"a@b.c","count":2}""", json.toString())

        val items = JSONArray("""[{"id":"x"},{"id":7},{"name":"y"}]""")
        assertEquals(7, items.findItem("id", 7)!!.getInt("id"))
        assertNull(items.findItem("id", 8))
        // An id that is a string, or is missing as in the next line, matches 0, so the first such
        // item comes back.
        assertEquals("x", items.findItem("id", 0)!!.getString("id"))
        assertEquals("y", JSONArray("""[{"name":"y"}]""").findItem("id", 0)!!.getString("name"))

        val fields = JSONObject("""{"s":"v","n":5,"z":null}""")
        assertEquals("v", fields.getStringOrNull("s"))
        // A number is not turned into text, and JSON null reads as null too.
        assertNull(fields.getStringOrNull("n"))
        assertNull(fields.getStringOrNull("z"))
    }

    @Test
    fun hashHelpers() {
        // Digests come out as uppercase hex, while toHex below writes lowercase, two digits per
        // byte, with -1 as ff.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HashUtils.sha256("abc"))
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HashUtils.sha1("abc"))
        assertEquals(
            "DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A" +
                "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F",
            HashUtils.sha512("abc")
        )
        assertEquals("000fabff", byteArrayOf(0x00, 0x0f, 0xab.toByte(), -1).toHex())
    }

    @Test
    fun dateHelpers() {
        val date = GregorianCalendar(2024, Calendar.MARCH, 5, 13, 45).time
        // Calendar months count from 0, yet MARCH still gives 03.
        assertEquals(20240305, DateUtils.getYYYYMMDD(date))
        // 13 × 60 + 45 = 825 minutes after midnight.
        assertEquals(825, DateUtils.getDayTimeInMinutes(date))
        // The argument is in seconds: 86,400 s is one day, or 86,400,000 ms.
        assertEquals(86_400_000L, DateUtils.dateFromEpoch(86_400).time)
    }
}
