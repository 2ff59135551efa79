/*
 * Fetches the page with a fixed desktop user agent, extracts the object assigned to
 * window.initials and reads videoModel.sources from it as JSON. Each group under sources except
 * download is an object mapping a resolution to a URL, and those pairs are flattened into one
 * insertion-ordered map.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Xhm : Extractor() {
    override fun initialize(mediaUrl: String?, url: String, fileName: String?, fileType: String?, fileSize: Long, userAgent: String?, cookie: String?) {
        super.initialize(mediaUrl, url, fileName, fileType, fileSize, userAgent, cookie)
        // Assigned after the super call, so this value replaces anything initialize stored there.
        this.userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
    }

    override suspend fun parse(): Map<String, String> {
        val sources = LinkedHashMap<String, String>()
        val html = try {
            val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
            resolver.fetchText(url, userAgent)
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            // Regex: window\.initials\s*=\s*(\{.+?\})\s*;
            val pattern = Pattern.compile("window\\.initials\\s*=\\s*(\\{.+?\\})\\s*;")
            val matcher = pattern.matcher(html)
            if (matcher.find()) {
                val jsonString = matcher.group(1)!!
                val rootObj = JsonParser.parseString(jsonString).asJsonObject
                val sourcesObj = rootObj.getAsJsonObject("videoModel").getAsJsonObject("sources")
                for ((quality, obj) in sourcesObj.entrySet()) {
                    if (quality != "download") {
                        // A resolution found in several groups keeps the URL from the last group
                        // iterated.
                        for ((res, streamHost) in obj.asJsonObject.entrySet()) {
                            sources[res] = streamHost.asString
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
