/*
 * Pulls direct video URLs from a page whose address matches one site's video path pattern, reading
 * the dataEncodings JSON array in the page script. Entries are keyed by quality in page order. The
 * Auto entry and HLS playlists are skipped, and paths without a scheme get an http: prefix. Errors
 * are swallowed silently.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Yuz : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val result: MutableMap<String, String> = LinkedHashMap()
        try {
            // find(0) resets the matcher and searches anywhere in the URL, so the pattern need not
            // span the whole string.
            val matcher = Pattern.compile("https?://(?:www.)?youjizz.com/videos/.*?-\\d+\\.html").matcher(url)
            if (!matcher.find(0)) {
                return result
            }
            val page = resolver.fetchText(url)
            val matcher1 = Pattern.compile("var\\s+dataEncodings\\s*=\\s*(\\[.*?\\]);").matcher(page)
            // Only the first dataEncodings array is read; later ones are ignored.
            if (matcher1.find()) {
                val jsonEncodings = JsonParser.parseString(matcher1.group(1)).asJsonArray
                for (el in jsonEncodings) {
                    val encoding = el.asJsonObject
                    if (encoding.has("quality") && encoding.has("filename")) {
                        val quality = encoding.getAsJsonPrimitive("quality").asString
                        if (quality == "Auto") {
                            continue
                        }
                        var videoUrl = encoding.getAsJsonPrimitive("filename").asString
                        if (videoUrl.endsWith(".m3u8")) {
                            continue
                        }
                        if (!videoUrl.startsWith("http:") && !videoUrl.startsWith("https:")) {
                            videoUrl = "http:$videoUrl"
                        }
                        result[quality] = videoUrl
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures yield the URLs collected so far
        }
        return result
    }
}
