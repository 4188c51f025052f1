/*
 * Hashes the UTF-8 bytes of a string with SHA-512, SHA-256 or SHA-1 and returns the digest as
 * uppercase hex, two characters per byte.
 */
package com.miletor.urbi.inspector.utils

import java.security.MessageDigest

object HashUtils {
    fun sha512(input: String): String {
        return hashString("SHA-512", input)
    }

    fun sha256(input: String): String {
        return hashString("SHA-256", input)
    }

    fun sha1(input: String): String {
        return hashString("SHA-1", input)
    }

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789ABCDEF"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Masking after the shift drops the sign bits: byte 0xAB is -85, shifts to -6 and
            // masks to 10, giving 'A'.
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}
