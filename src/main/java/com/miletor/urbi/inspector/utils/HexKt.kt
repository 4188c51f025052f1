/*
 * Renders a byte array as lowercase hex, two characters per byte, in byte order.
 */
@file:JvmName("HexKt")

package com.miletor.urbi.inspector.utils

private val HEX_CHARS = "0123456789abcdef".toCharArray()

fun ByteArray.toHex(): String {
    val result = StringBuffer()

    this.forEach {
        val octet = it.toInt()
        // Masking first keeps negative bytes in range: -1 gives index 15, which is 'f'.
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }

    return result.toString()
}
