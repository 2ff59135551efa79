/*
 * Builds three lookup maps from a positional list of strings by pairing entries at fixed indices,
 * and resolves a host to its label through the first map. Indices 0 to 50 are keys and 51 to 80
 * are mapped values, so construction needs at least 81 entries and throws
 * IndexOutOfBoundsException otherwise. A fallback lookup also reads index 81, so the list needs 82
 * entries for that case.
 */
package app.media.sniff

class Labels(val values: List<String>) {
    /**
     * Several keys share one value, for example indices 4 to 10 all map to values[53]. If two key
     * strings are equal, mapOf keeps the later pair.
     */
    val labels = mapOf(
        Pair(values[0], values[51]), Pair(values[1], values[52]),
        Pair(values[2], values[54]), Pair(values[3], values[80]),
        Pair(values[4], values[53]), Pair(values[5], values[53]),
        Pair(values[6], values[53]), Pair(values[7], values[53]),
        Pair(values[8], values[53]), Pair(values[9], values[53]),
        Pair(values[10], values[53]), Pair(values[11], values[56]),
        Pair(values[12], values[56]), Pair(values[13], values[57]),
        Pair(values[14], values[58]), Pair(values[15], values[59]),
        Pair(values[16], values[60]), Pair(values[17], values[61]),
        Pair(values[18], values[62]), Pair(values[19], values[63]),
        Pair(values[20], values[64]), Pair(values[21], values[65]),
        Pair(values[22], values[66]), Pair(values[23], values[55]),
        Pair(values[24], values[69]), Pair(values[25], values[70]),
        Pair(values[26], values[71]), Pair(values[27], values[72]),
        Pair(values[28], values[73]), Pair(values[29], values[74]),
        Pair(values[30], values[75]), Pair(values[31], values[76]),
        Pair(values[32], values[77]), Pair(values[33], values[78]),
        Pair(values[34], values[79])
    )

    val alternates = mapOf(
        Pair(values[35], values[55]), Pair(values[36], values[52]),
        Pair(values[37], values[51]), Pair(values[38], values[69]),
        Pair(values[39], values[73]), Pair(values[40], values[70]),
        Pair(values[41], values[71]), Pair(values[42], values[79]),
        Pair(values[43], values[74]), Pair(values[44], values[75]),
        Pair(values[45], values[78]), Pair(values[46], values[77]),
        Pair(values[47], values[76]), Pair(values[48], values[72])
    )

    val aliases = mapOf(
        Pair(values[49], values[67]), Pair(values[50], values[68])
    )

    fun labelFor(host: String): String {
        // Any host not in labels, including those only in alternates or aliases, gets
        // values[81].
        return labels[host] ?: values[81]
    }
}
