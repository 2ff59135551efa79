/*
 * Turns a vimeo.com link into the player config URL for its numeric id, fetches that JSON and maps
 * each progressive stream's quality label to its URL. A link without a numeric id or a failed
 * fetch gives an empty map, and malformed JSON leaves it partly filled.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Vm : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val sources = HashMap<String, String>()
        val html = try {
            val pattern = Pattern.compile("vimeo.com\\/(\\d+)")
            val matcher = pattern.matcher(url)
            if (matcher.find()) {
                val id = matcher.group(1)
                val embedUrl = "https://player.vimeo.com/video/$id/config"
                resolver.fetchText(embedUrl)
            } else {
                return sources
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            val rootObj = JsonParser.parseString(html).asJsonObject
            val files = rootObj.getAsJsonObject("request").getAsJsonObject("files")
            val progressive = files.getAsJsonArray("progressive")
            for (entry in progressive) {
                val obj = entry.asJsonObject
                val streamUrl = obj.get("url").asString
                val quality = obj.get("quality").asString
                // If a quality label repeats, the URL listed last is kept.
                sources[quality] = streamUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
