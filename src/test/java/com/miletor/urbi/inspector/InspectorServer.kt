package com.miletor.urbi.inspector

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import org.json.JSONObject
import org.junit.rules.ExternalResource

const val EMAIL = "inspector@example.com"
const val PASSWORD = "letmein"

/** Starts stubs/inspector_server.py on a free port for each test, and points API.URL at it. */
class InspectorServer : ExternalResource() {
    val data = JSONObject(File("stubs/inspector_data.json").readText())
    private lateinit var process: Process

    override fun before() {
        val port = freePort()
        process = ProcessBuilder("python3", "stubs/inspector_server.py", "$port")
            .redirectErrorStream(true)
            .redirectOutput(File("target/inspector_server.log"))
            .start()
        API.URL = "http://127.0.0.1:$port"
        repeat(100) {
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        throw IllegalStateException("The stand-in did not answer on port $port")
    }

    override fun after() {
        process.destroy()
    }
}

fun freePort() = ServerSocket(0).use { it.localPort }

/** LocalStorage keeps the signed-in user's folder, and Robolectric one class loader for all tests, each with its own data folder. */
fun clearLocalStorageRoot() {
    LocalStorage::class.java.getDeclaredField("root").apply { isAccessible = true }.set(null, null)
}
