/*
 * Wraps a JSON-over-HTTP service in blocking calls. Public methods go through sendAndReceive,
 * which opens an HttpURLConnection to URL plus a path, adds the JSON content type and API key
 * header, writes any body, then reads the response through ByteArrayBuffer, decodes it as UTF-8
 * and parses a JSONObject. The result is an ApiCallResult holding the status and JSON, or an Error
 * built from a caught IOException, and the public methods return null unless the status is 200.
 */
package com.miletor.urbi.inspector

import android.util.Base64
import com.miletor.urbi.inspector.util.Json
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class API {
    /**
     * Generic help class to implement api logic
     */
    class ApiCallResult {
        /**
         * Holds either a status with JSON or an Error; the Error-only constructor leaves code at
         * 0, which the public callers treat like any non-200 status.
         */
        var code: Int = 0
        var json: JSONObject? = null
        var error: Error? = null

        /**
         * toString falls back to the data-class form when msg is null; every Error built in this
         * class passes 0 for both codes.
         */
        data class Error(
            private val msg: String?,
            val errorCode: Int,
            val httpCode: Int,
            val e: IOException?
        ) {
            override fun toString(): String {
                return msg ?: super.toString()
            }

        }

        constructor(code: Int) {
            this.code = code
        }

        constructor(code: Int, json: JSONObject) {
            this.code = code
            this.json = json
        }

        constructor(err: Error) {
            this.error = err
        }

        constructor(code: Int, msg: String) {
            this.code = code
            this.error = Error(msg, 0, 0, null)
        }

        override fun toString(): String {
            return json?.toString() ?: error?.toString() ?: "Unknown result"
        }
    }

    companion object {
        /**
         * Paths are appended by plain concatenation, so each path passed in starts with a slash.
         */
        var URL = "https://testapi.transit.example"
        val API_KEY = "YOUR_API_KEY"

        private val PASS_SALT = "YOUR_PASSWORD_SALT"

        // Methods
        private val PUT = "PUT"
        private val GET = "GET"
        private val POST = "POST"
        private val DELETE = "DELETE"
    }

    /**
     * HMAC-SHA512 of the password keyed with PASS_SALT; the 64-byte digest becomes 88 Base64
     * characters, and NO_WRAP keeps them on one line inside the JSON body.
     */
    private fun encryptPassword(pass: String): String {
        val hmac = Mac.getInstance("HmacSHA512")
        val secretKey = SecretKeySpec(PASS_SALT.toByteArray(), hmac.algorithm)
        hmac.init(secretKey)

        return Base64.encodeToString(hmac.doFinal(pass.toByteArray()), Base64.NO_WRAP)
    }

    private fun sendAndReceive(
        method: String,
        path: String,
        json: JSONObject?,
        expectJson: Boolean
    ): ApiCallResult {
        // Built outside the try, so a malformed address throws MalformedURLException to the caller
        // instead of becoming an Error result.
        val parsedUrl = java.net.URL(URL + path)
        try {

            // Method and headers must be set before outputStream is opened, because opening it
            // connects; doOutput must also be true before that stream can be requested.
            val con = (parsedUrl.openConnection() as HttpURLConnection).apply {
                this.requestMethod = method
                addRequestProperty("Content-Type", "application/json")
                addRequestProperty("X-API-Key", API_KEY)
                if (json != null) {
                    doOutput = true
                    outputStream.use {
                        it.write(json.toString().toByteArray())
                    }
                }
            }

            // For statuses of 400 and up, reading inputStream throws IOException, so those
            // responses become an Error result with code 0 rather than one carrying the status.
            val code = con.responseCode
            val content = getHttpResponseAsString(con)
            return ApiCallResult(code, if (expectJson) getHttpResponseAsJson(content) else JSONObject())
        } catch (e: IOException) {
            print(e.message)
            return ApiCallResult(ApiCallResult.Error(e.message, 0, 0, e))
        }
    }


    /**
     * Class to store HTTP response
     */
    class ByteArrayBuffer(capacity: Int) {
        /**
         * Growable byte store; only the first size bytes of buffer hold data, and the rest is
         * spare capacity.
         */
        var buffer = ByteArray(capacity)
            private set
        var size = 0
            private set
        private fun expand(newlen: Int) {
            // Doubles capacity or grows to the needed length, whichever is larger: a 4096-byte
            // buffer that must hold 5000 bytes grows to 8192.
            val newbuffer = ByteArray(Math.max(buffer.size * 2, newlen))
            System.arraycopy(buffer, 0, newbuffer, 0, size)
            buffer = newbuffer
        }
        fun append(b: ByteArray, off: Int, len: Int) {
            if (off < 0 || off > b.size || len < 0 || off + len < 0 || off + len > b.size) {
                throw IndexOutOfBoundsException()
            }
            if (len == 0) return
            val newlen = size + len
            if (newlen > buffer.size) {
                expand(newlen)
            }
            System.arraycopy(b, off, buffer, size, len)
            size = newlen
        }
        fun append(b: Int) {
            val newlen = size + 1
            if (newlen > buffer.size) {
                expand(newlen)
            }
            buffer[size] = b.toByte()
            size = newlen
        }
        internal fun setLength(l: Int) {
            if (l < 0 || l > buffer.size) throw IndexOutOfBoundsException()
            size = l
        }

        companion object {
            /**
             * With a known length hint, reads straight into a buffer of that size, then reads one
             * probe byte to see whether the stream is longer, and only then copies the rest in
             * 4096-byte chunks; a hint of -1 means unknown length. For a hint of 10 and a 12-byte
             * stream, 10 bytes fill the buffer, the probe byte grows it to 20, and the chunk loop
             * appends the last byte.
             */
            internal fun createFromStream(s: InputStream, lengthHint: Int): ByteArrayBuffer {
                var lengthHint = lengthHint
                val avl = s.available()
                val buffer: ByteArrayBuffer
                if (lengthHint != -1) {
                    if (avl > lengthHint) {
                        lengthHint = avl
                    }
                    buffer = ByteArrayBuffer(lengthHint)
                    var len = 0
                    while (len < lengthHint) {
                        val l = s.read(buffer.buffer, len, lengthHint - len)
                        if (l == -1) {
                            break
                        }
                        len += l
                    }
                    buffer.setLength(len)
                    val nextB = s.read()
                    if (nextB == -1) {
                        return buffer
                    }
                    buffer.append(nextB)
                } else {
                    buffer = ByteArrayBuffer(Math.max(avl, 4096))
                }
                val tmp = ByteArray(4096)
                var l: Int
                while (s.read(tmp).also { l = it } != -1) {
                    buffer.append(tmp, 0, l)
                }
                return buffer
            }
        }
    }

    private fun decodeStreamAsString(buf: ByteArray, bufSize: Int, charset: String?): String {
        val charset = Charset.forName(charset ?: "UTF-8")
        return String(buf, 0, bufSize, charset)
    }

    @Throws(IOException::class)
    private fun readStreamToString(s: InputStream, lengthHint: Int, charset: String?): String {
        val buffer = ByteArrayBuffer.createFromStream(s, lengthHint)
        return decodeStreamAsString(buffer.buffer, buffer.size, charset)
    }

    @Throws(IOException::class)
    private fun getHttpResponseAsString(con: HttpURLConnection): String {
        // contentLength is -1 when the server sends no length, which selects the unhinted path in
        // createFromStream.
        return con.inputStream.use {
            readStreamToString(it, con.contentLength, null) }
    }

    @Throws(IOException::class)
    private fun getHttpResponseAsJson(content: String): JSONObject {
        try {
            return JSONObject(content)
        } catch (e: JSONException) {
            throw IOException("Failed to parse JSON: ${e.message}")
        }
    }

    @Throws(IOException::class)
    private fun getHttpResponseAsJson(con: HttpURLConnection): JSONObject {

        val content = getHttpResponseAsString(con)
        try {
            return JSONObject(content)
        } catch (e: JSONException) {
            throw IOException("Failed to parse JSON: ${e.message}")
        }
    }


    /**
     * Sends the email and hashed password as the body of a GET; on 200 returns the key field, and
     * getString throws JSONException out of this method if that field is absent.
     */
    fun login(email: String, plainPassword: String): String? {
        val req = Json("email", email, "password", encryptPassword(plainPassword))
        val res = sendAndReceive(GET, "/inspector/v1/login/", req, true)
        if (res.code == 200) {
            return res.json?.getString("key")
        }
        return null
    }

    /**
     * The key goes into the path; any other status or a failed request yields null.
     */
    fun getTicketCodes(key: String) =
        sendAndReceive(GET, "/inspector/v1/ticket_codes/$key/", null, true).run {
            if (code == 200) {
                json?.getJSONArray("ticket_codes")
            } else {
                null
            }
        }

    fun getTickets(key: String) =
        sendAndReceive(GET, "/inspector/v1/tickets/$key/", null, true).run {
            if (code == 200) {
                json?.getJSONArray("tickets")
            } else {
                null
            }
        }

    fun getStationAndZones(key: String) =
        sendAndReceive(GET, "/inspector/v1/stations/$key/", null, true).run {
            if (code == 200) {
                json
            } else {
                null
            }
        }
}
