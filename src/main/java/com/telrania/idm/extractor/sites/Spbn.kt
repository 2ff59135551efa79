/*
 * Resolves a video page URL on one host to direct stream URLs keyed by quality label. It takes an
 * id from the URL, fetches the embed page, scrapes a stream key from it, posts that key to the
 * stream API and keeps the first URL listed for each known quality in the JSON reply. Any
 * exception is swallowed, and the map collected so far is returned.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Spbn : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val links = mutableMapOf<String, String>()
        try {
            var id: String? = null
            val p = Pattern.compile("https?://(?:www.|m.)?spankbang.com/([a-z0-9]+)")
            val m = p.matcher(url)
            // Only the first match counts, and the id is the lowercase alphanumeric run right
            // after the host.
            if (m.find()) {
                id = m.group(1)
            }
            // Without an id no request is made and the empty map is returned.
            if (id == null) return links
            
            val embedUrl = "https://spankbang.com/$id/embed"
            val pageResponse = resolver.fetchText(embedUrl)
            
            val p2 = Pattern.compile("data-streamkey=\\\"(.*?)\\\"")
            val m2 = p2.matcher(pageResponse)
            if (m2.find()) {
                val key = m2.group(1)
                val data = mapOf("id" to key, "data" to "0")
                val urlReq = "https://spankbang.com/api/videos/stream"
                
                val response = resolver.post(urlReq, data)
                
                val root = JsonParser.parseString(response)
                val obj = root.asJsonObject
                val qualities = listOf("4k", "1080p", "720p", "480p", "320p", "240p")
                
                // Keys outside the quality list are ignored, so for "720p" mapped to ["a","b"]
                // only "a" is stored.
                for (stream in obj.entrySet()) {
                    val quality = stream.key
                    if (qualities.contains(quality)) {
                        val arr = stream.value.asJsonArray
                        if (arr.size() > 0) {
                            val streamUrl = arr.get(0).asJsonPrimitive.asString
                            links[quality] = streamUrl
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return links
    }
}
