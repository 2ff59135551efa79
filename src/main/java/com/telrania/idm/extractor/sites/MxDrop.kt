/*
 * Fetches the host's embed page, unpacks its packed script and returns the MDCore.wurl value as
 * "url", adding an https scheme when needed. Failures leave the map empty.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import app.extractor.unpack.PackedScriptDecoder
import java.util.regex.Pattern

class MxDrop : Extractor() {

    override suspend fun parse(): Map<String, String>? {
        val infoMap = HashMap<String, String>()

        try {
            var id: String? = null
            // The class [e|f] accepts both e/ and f/ links, and either is rewritten to the e/
            // embed page. An unmatched url is fetched as given.
            val pattern: Pattern = Pattern.compile("https?://(?:www\\.)?mixdrop\\.co/[e|f]/([a-zA-Z0-9_]+)")
            val matcher = pattern.matcher(url)
            if (matcher.find()) {
                id = matcher.group(1)
            }
            val forceUrl = if (id != null) "https://mixdrop.co/e/$id" else url
            val html = resolver.fetchText(forceUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")

            val decodedScript = PackedScriptDecoder().unpack(html)
            // A null decode result skips matching, so the empty map is returned.
            if (decodedScript != null) {
                val pattern2: Pattern = Pattern.compile("MDCore\\.wurl=\"([^\"]+)\";")
                val matcher2 = pattern2.matcher(decodedScript)
                if (matcher2.find()) {
                    val videoUrl = matcher2.group(1)
                    // A value already starting with https: is kept; any other, such as one
                    // starting with //, gets https: prefixed.
                    infoMap["url"] = if (videoUrl.startsWith("https:")) {
                        videoUrl
                    } else {
                        "https:$videoUrl"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return infoMap
    }
}
