package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Vbn : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val links = HashMap<String, String>()
        try {
            var id: String? = null
            var p = Pattern.compile("https?://(?:www\\.)?videobin\\.co/embed-([a-zA-Z0-9_]+)")
            var m = p.matcher(url)
            // The "embed-" form is matched first so the broader pattern does not capture "embed"
            // itself.
            if (m.find()) {
                id = m.group(1)
            } else {
                p = Pattern.compile("https?://(?:www\\.)?videobin\\.co/([a-zA-Z0-9_]+)")
                m = p.matcher(url)
                if (m.find()) {
                    id = m.group(1)
                }
            }
            val embedUrl = if (id != null) "https://videobin.co/embed-$id" else url
            
            val pageResponse = resolver.fetchText(embedUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            
            val sourcePat = Pattern.compile("sources\\s*:\\s*(\\[.*?\\]),")
            val m2 = sourcePat.matcher(pageResponse)
            if (m2.find()) {
                val sourcesJson = m2.group(1)
                val root = JsonParser.parseString(sourcesJson)
                val arr = root.asJsonArray
                for (el in arr) {
                    // Each element must be a primitive; an object element throws and stops the
                    // loop.
                    val obj = el.asJsonPrimitive
                    val fileUrl = obj.asString
                    // Every MP4 shares the key "url", so the last one wins:
                    // ["a.m3u8","b.mp4","c.mp4"] yields url to "c.mp4".
                    if (fileUrl.endsWith(".mp4")) {
                        links["url"] = fileUrl
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return links
    }
}
