/*
 * Resolves a video page URL into a map from quality label to direct stream URL. It takes the
 * numeric id from the URL, fetches the page to read a version number, then calls a JSON endpoint
 * built from the id, that version and optional start/end times. Only the listed quality keys are
 * kept. Any failure is printed and the entries collected so far are returned, so an empty map
 * means nothing was found.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import com.google.gson.JsonNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.regex.Pattern

class Beg : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        try {
            // The dots in the host are unescaped, so they match any character; the first run of
            // digits after the host becomes the id.
            val m1 = Pattern.compile("https?://(?:www.)?beeg.com/(\\d+)").matcher(url)
            val videoId = if (m1.find()) m1.group(1) else null
            
            if (videoId == null) return result
            
            val httpReq = url.toHttpUrlOrNull()
            val embedUrl = "https://beeg.com/$videoId"
            val html = resolver.fetchText(embedUrl)
            
            val m2 = Pattern.compile("var\\s+beeg_version\\s*=\\s*(\\d+)").matcher(html)
            val version = if (m2.find()) m2.group(1) else "1546225636701"
            
            // Ids of ten or more digits select variant 2, e.g. "1234567890" gives v=2; shorter ids
            // give v=1.
            val apiVariant = if (videoId.length >= 10) 2 else 1
            var beegApi = "https://beeg.com/api/v6/$version/video/$videoId?v=$apiVariant"
            
            // Value of the "t" query parameter
            val t: String? = httpReq?.queryParameter("t")
            
            // A "t" of "30-90" appends &s=30&e=90, while a value without a dash adds nothing.
            if (t != null && t.contains("-")) {
                val parts = t.split("-")
                if (parts.size >= 2) {
                    beegApi += "&s=${parts[0]}&e=${parts[1]}"
                }
            }
            
            val jsonStr = resolver.fetchText(beegApi)
            val qualities = listOf("240p", "480p", "720p", "1080p", "2160p")
            val jObj = JsonParser.parseString(jsonStr).asJsonObject
            
            for ((key, value) in jObj.entrySet()) {
                if (qualities.contains(key) && value !is JsonNull) {
                    var v = value.asJsonPrimitive.asString
                    if (!v.startsWith("https:")) {
                        v = "https:$v"
                    }
                    val finalUrl = v.replace("{DATA_MARKERS}", "data=pc_XX_${version}_0")
                    result[key] = finalUrl
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
