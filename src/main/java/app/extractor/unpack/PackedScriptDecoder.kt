/*
 * Unpacks JavaScript written in the p,a,c,k,e,r form. It finds each packed call in the input and
 * reads its payload, radix and symbol list. Every word in the payload is replaced by the symbol at
 * the index that the word encodes in that radix. The decoded results of all calls are joined in
 * order.
 */
package app.extractor.unpack

import java.util.regex.Pattern

/**
 * Unpacker for p,a,c,k,e,r encoded JS.
 */
class PackedScriptDecoder {
    fun unpack(js: String): String {
        var result = ""
        // The groups are payload, radix, symbol count and symbol list; the lazy fourth group stops
        // at the first "'.split".
        val re = Pattern.compile("""\}\('(.*)', *(\d+), *(\d+), *'(.*?)'\.split\('\|'\)""")
        val m = re.matcher(js)
        while (m.find()) {
            val packed = m.group(1)
            val radix = m.group(2).toInt()
            val count = m.group(3).toInt()
            val symbols = m.group(4).split("|")
            // A call whose declared count differs from the number of split symbols is skipped.
            if (count != symbols.size) continue

            val dictionary = PackerDictionary(radix)

            var last = 0
            val out = StringBuilder(packed.length)
            Regex("""\b\w+\b""").findAll(packed).forEach {
                out.append(packed, last, it.range.first)
                val value = dictionary.computeValue(it.value)
                // A blank symbol keeps the original word in place.
                out.append(symbols[value].ifBlank { it.value })
                last = it.range.last + 1
            }
            if (last < packed.length) out.append(packed, last, packed.length)
            // Backslashes are stripped from each decoded call before it is appended.
            result += out.toString().replace("\\", "")
        }
        return result
    }

    /**
     * Dictionary of key values for a given radix, plus an O(1)-ish lookup index.
     *
     * @param radix base the packed words are encoded in
     */
    class PackerDictionary(val radix: Int) {
        val dictionary: MutableMap<Int, String> = mutableMapOf(
            62 to "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
            95 to " !\"#\$%&\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~",
        )

        var charIndexes: MutableMap<Int, Int>? = null

        /** Computes the value of a string based on the dictionary. */
        fun computeValue(str: String): Int {
            // Radices from 37 to 61 use a prefix of the 62-character alphabet, and radices from 63
            // to 94 use a prefix of the 95-character one.
            if (radix in 37..61 && !dictionary.containsKey(radix)) {
                dictionary[radix] = dictionary[62]!!.substring(0, radix)
            } else if (radix in 63..94 && !dictionary.containsKey(radix)) {
                dictionary[radix] = dictionary[95]!!.substring(0, radix)
            }

            // Radices up to 36 are parsed by Kotlin's toInt, and the alphabets are not used.
            if (radix in 2..36) {
                return str.toInt(radix)
            }

            // The index is built once per instance; this works because radix is fixed per
            // dictionary.
            var indexes = charIndexes
            if (indexes == null) {
                indexes = linkedMapOf()
                charIndexes = indexes
                val chars = dictionary[radix]!!
                for (i in chars.indices) {
                    indexes[chars[i].code] = i
                }
            }

            var accum = 0
            var count = 0
            // Example with radix 62 and "1a": 'a' is at index 10 and '1' at index 1, so the value
            // is 10 + 1*62 = 72.
            for (c in str.reversed()) {
                accum += indexes[c.code]!! * Math.pow(radix.toDouble(), count.toDouble()).toInt()
                count += 1
            }
            return accum
        }
    }
}
