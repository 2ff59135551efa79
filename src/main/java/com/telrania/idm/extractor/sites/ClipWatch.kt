/*
 * Turns a hosted-video page or embed URL into one direct MP4 link under the "url" key. The id is
 * taken from an embed-style URL first, then from a plain path, and with no id the original URL is
 * fetched as is. The page's inline sources array is parsed as JSON. The first MP4 source wins,
 * while an HLS urlset source is rewritten into an MP4 path. Errors are printed and leave the map
 * empty or partly filled.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class ClipWatch : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val result = HashMap<String, String>()
        try {
            val m = Pattern.compile("https?://clipwatching\\.com/embed-([a-zA-Z0-9_]+)").matcher(url)
            var id: String? = null
            if (m.find()) {
                id = m.group(1)
            } else {
                val m2 = Pattern.compile("https?://clipwatching\\.com/([a-zA-Z0-9_]+)").matcher(url)
                if (m2.find()) {
                    id = m2.group(1)
                }
            }

            val actualUrl = if (id != null) "https://clipwatching.com/embed-$id.html" else url
            val res = resolver.fetchText(actualUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")

            // The non-greedy match ends the array at the first "]," after "sources:", so the
            // captured text must be a complete JSON array or parsing throws.
            val mp4Pattern = Pattern.compile("sources:\\s*(\\[.*?\\]),")
            val mp4Matcher = mp4Pattern.matcher(res)
            
            if (mp4Matcher.find()) {
                val jsonStr = mp4Matcher.group(1)
                val sources = JsonParser.parseString(jsonStr).asJsonArray
                for (e in sources) {
                    val obj = e.asJsonObject
                    val srcLink = obj.getAsJsonPrimitive("src").asString
                    if (srcLink.endsWith(".mp4")) {
                        result["url"] = srcLink
                        // An MP4 source returns at once and replaces any link rebuilt from an
                        // earlier HLS entry.
                        return result
                    } else if (srcLink.endsWith(".m3u8")) {
                        // Rebuild a direct MP4 link from the HLS urlset
                        val hPat = Pattern.compile("(https?://.*?)/hls/,([a-zA-Z0-9]+),\\.urlset/.*?\\.m3u8")
                        val hMat = hPat.matcher(srcLink)
                        if (hMat.find()) {
                            val finalUrl = "${hMat.group(1)}/${hMat.group(2)}/v.mp4"
                            result["url"] = finalUrl
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
