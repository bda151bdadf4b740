/*
 * Turns a byte array into lowercase hex, two characters per byte.
 */
package com.mm.beauty.facewarp

object HexUtils {
    /**
     * convert bytes to hex string.
     */
    fun bytesToHex(bytes: ByteArray): String {
        val builder = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps a negative byte such as -1 to ff.
            var hex = Integer.toHexString(0xFF and b.toInt())
            if (hex.length == 1) {
                hex = "0$hex"
            }
            builder.append(hex)
        }
        return builder.toString()
    }
}
