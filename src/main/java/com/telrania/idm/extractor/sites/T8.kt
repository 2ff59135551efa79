package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class T8 : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val links = HashMap<String, String>()
        try {
            val pageResponse = resolver.fetchText(url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            
            // The capture ends at the first "};" after the assignment.
            val pat = Pattern.compile("var\\s+flashvars\\s*=\\s*(\\{.*?\\});")
            val m = pat.matcher(pageResponse)
            if (m.find()) {
                val jsonObj = JsonParser.parseString(m.group(1)).asJsonObject
                val mediaList = jsonObj.getAsJsonArray("mediaDefinition")
                for (el in mediaList) {
                    val obj = el.asJsonObject
                    if (obj.has("format")) {
                        val quality = obj.getAsJsonPrimitive("quality").asString
                        val videoUrl = obj.getAsJsonPrimitive("videoUrl").asString
                        // Entries with an empty quality or URL are skipped, and a repeated quality
                        // keeps the last URL.
                        if (quality.isNotEmpty() && videoUrl.isNotEmpty()) {
                            links[quality] = videoUrl
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return links
    }
}
