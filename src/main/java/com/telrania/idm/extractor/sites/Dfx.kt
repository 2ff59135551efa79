/*
 * Builds a map from quality label to direct MP4 link for a video page. parse takes two ids from
 * the page URL, then getPlayerUrl fetches the page and finds the player iframe. The player HTML is
 * fetched with the page as Referer, and its globParams JSON supplies the host and per-quality file
 * tokens. Any failure returns whatever was collected, possibly nothing.
 */
package com.telrania.idm.extractor.sites

import android.util.Base64
import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Dfx : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val sources = mutableMapOf<String, String>()
        try {
            // Group 1 keeps its leading minus sign, so /watch/-123_456 gives "-123" and "456".
            val idPattern = Pattern.compile("https?://(?:www.)?daftsex\\.com/watch/(-\\d+)_(\\d+)")
            val matcher = idPattern.matcher(url)
            if (!matcher.find()) return sources
            val ids = listOf(matcher.group(1), matcher.group(2))

            val playerUrl = getPlayerUrl() ?: return sources
            val headers = mapOf("Referer" to url)
            val html = resolver.fetchText(playerUrl, headers = headers)

            val paramsPattern = Pattern.compile("window.globParams\\s*=\\s*(\\{.*?\\});", Pattern.DOTALL)
            val pm = paramsPattern.matcher(html)
            if (pm.find()) {
                val jsonMap = JsonParser.parseString(pm.group(1)).asJsonObject
                // The CDN host is stored as a reversed Base64 string
                val reversedServer = jsonMap["server"].asString
                val server = String(Base64.decode(reversedServer.reversed(), Base64.NO_WRAP))
                val cdnFiles = jsonMap.getAsJsonObject("video").getAsJsonObject("cdn_files").asJsonObject
                for ((quality, data) in cdnFiles.entrySet()) {
                    if (quality.startsWith("mp4_")) {
                        // Each value looks like "name.extra". With key mp4_720 and value
                        // "abc.xyz", sources["720"] ends in abc.mp4?extra=xyz. Values without a
                        // dot are skipped.
                        val params = data.asJsonPrimitive.asString.split(".")
                        if (params.size > 1) {
                            sources[quality.replace("mp4_", "")] =
                                "https://$server/videos/${ids[0]}/${ids[1]}/${params[0]}.mp4?extra=${params[1]}"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sources
    }

    suspend fun getPlayerUrl(): String? {
        val html = resolver.fetchText(url)
        // The first iframe whose src contains /player/ wins. No match returns null, and parse then
        // returns an empty map.
        val pattern = Pattern.compile("<iframe.*?src=\\\"(.*?/player/.*?)\\\".*?>")
        val matcher = pattern.matcher(html)
        return if (matcher.find()) matcher.group(1) else null
    }
}
