/*
 * Precomputed lookup tables for hex text. The encoding tables map each byte value 0–255 to its two
 * digit characters packed into one Int. The decoding tables map a character code to its digit
 * value, or to -1 for any code that is not a hex digit.
 */
package com.renratro.android.obfuscated

/**
 * Lookup tables for hex encoding (character pairs per byte) and decoding (digit values per character).
 */
internal object HexTables {
    /**
     * The high-nibble character code sits in bits 8–15 and the low-nibble code in bits 0–7; for
     * example 0xA5 gives 'a' (0x61) shl 8 or '5' (0x35) = 0x6135.
     */
    val hexPairsLower: IntArray =
        IntArray(256) { i ->
            val hi = "0123456789abcdef"[(i shr 4)].code shl 8
            val lo = "0123456789abcdef"[(i and 0xf)].code
            hi or lo
        }

    /**
     * Same packing as hexPairsLower but with uppercase digits, so 0xA5 gives 0x4135.
     */
    val hexPairsUpper: IntArray =
        IntArray(256) { i ->
            val hi = "0123456789ABCDEF"[(i shr 4)].code shl 8
            val lo = "0123456789ABCDEF"[(i and 0xf)].code
            hi or lo
        }

    /**
     * Lowercase and uppercase letters map to the same value, so 'b' and 'B' both give 11. Every
     * other code up to 255 stays -1, and a character above 255 would index past the table, so
     * callers must range-check first.
     */
    val hexDigitValues: IntArray =
        IntArray(256) { i -> -1 }
            .also { table ->
                for (i in "0123456789abcdef".indices) {
                    table["0123456789abcdef"[i].code] = i
                }
                for (i in "0123456789ABCDEF".indices) {
                    table["0123456789ABCDEF"[i].code] = i
                }
            }

    /**
     * Same mapping as hexDigitValues, stored as Long values.
     */
    val hexDigitValuesLong: LongArray =
        LongArray(256) { -1L }
            .also { table ->
                for (i in "0123456789abcdef".indices) {
                    table["0123456789abcdef"[i].code] = i.toLong()
                }
                for (i in "0123456789ABCDEF".indices) {
                    table["0123456789ABCDEF"[i].code] = i.toLong()
                }
            }
}
