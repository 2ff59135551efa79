package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class UpStrmTo : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val links = HashMap<String, String>()
        try {
            var id: String? = null
            var p = Pattern.compile("https?://(?:www\\.)?upstream\\.to/embed-([a-zA-Z0-9_]+)")
            var m = p.matcher(url)
            // The "embed-" pattern goes first because the broader one would stop at the dash and
            // capture "embed" as the id.
            if (m.find()) {
                id = m.group(1)
            } else {
                p = Pattern.compile("https?://(?:www\\.)?upstream\\.to/([a-zA-Z0-9_]+)")
                m = p.matcher(url)
                if (m.find()) {
                    id = m.group(1)
                }
            }
            val embedUrl = if (id != null) "https://upstream.to/embed-$id.html" else url
            val pageResponse = resolver.fetchText(embedUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            
            // The array must open with an unquoted file key followed by a quoted value, and the
            // capture ends at the first "}],". Gson's lenient parsing accepts the unquoted keys.
            val sourcePat = Pattern.compile("sources\\s*:\\s*(\\[\\{file:\".*?\\}\\]),")
            val m2 = sourcePat.matcher(pageResponse)
            if (m2.find()) {
                val sourcesJson = m2.group(1)
                val root = JsonParser.parseString(sourcesJson)
                val arr = root.asJsonArray
                for (el in arr) {
                    val obj = el.asJsonObject
                    // Every entry needs both "file" and "label". A missing one throws and ends the
                    // loop, keeping the entries added before it, and repeated labels overwrite.
                    val fileUrl = obj.get("file").asString
                    val quality = obj.get("label").asString
                    links[quality] = fileUrl
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return links
    }
}
