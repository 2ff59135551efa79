/*
 * Turns a vidlox.me link into its embed page, fetches it with a fixed desktop user agent and reads
 * the script's sources array as JSON. A failed fetch returns the map empty; a parse error returns
 * whatever was already stored.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Vlx : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val sources = HashMap<String, String>()
        val html = try {
            // Vidlox URL handling
            val vlxPattern = Pattern.compile("https?://(?:www\\.)?vidlox\\.me/embed-([a-zA-Z0-9_]+)")
            val vlxMatcher = vlxPattern.matcher(url)
            
            val videoId = if (vlxMatcher.find()) {
                vlxMatcher.group(1)
            } else {
                val standardPattern = Pattern.compile("https?://(?:www\\.)?vidlox\\.me/([a-zA-Z0-9_]+)")
                val standardMatcher = standardPattern.matcher(url)
                if (standardMatcher.find()) {
                    standardMatcher.group(1)
                } else null
            }

            val realUrl = if (videoId != null) "https://vidlox.me/embed-$videoId" else url
            
            resolver.fetchText(realUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            // Regex: sources\s*:\s*(\[.*?\]),
            val pattern = Pattern.compile("sources\\s*:\\s*(\\[.*?\\]),")
            val matcher = pattern.matcher(html)
            if (matcher.find()) {
                val jsonString = matcher.group(1)!!
                val array = JsonParser.parseString(jsonString).asJsonArray
                // Each element must be a JSON string; only .mp4 entries are stored, and each one
                // replaces the previous one under the key url, so the last wins.
                for (element in array) {
                    val obj = element.asJsonPrimitive
                    val src = obj.asString
                    if (src.endsWith(".mp4")) {
                        sources["url"] = src
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
