/*
 * Scrapes a fetched page for every mediaDefinition JSON array assigned in its script text and maps
 * each entry's quality label to its videoUrl. Entries without a videoUrl are skipped. Any fetch,
 * parse or cast failure is printed and ends the scan, and whatever was collected before it is
 * returned.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class Yp : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        try {
            val page = resolver.fetchText(url)
            val matcher = Pattern.compile("mediaDefinition\\s*=\\s*(\\[.+?\\]);").matcher(page)
            while (matcher.find()) {
                val jsonMedias = JsonParser.parseString(matcher.group(1)).asJsonArray
                for (el in jsonMedias) {
                    val jsonMedia = el.asJsonObject
                    if (jsonMedia.has("videoUrl")) {
                        val videoUrl = jsonMedia.getAsJsonPrimitive("videoUrl").asString
                        val quality = jsonMedia.getAsJsonPrimitive("quality").asString
                        // A repeated quality keeps the last URL found. An entry with a videoUrl
                        // but no quality throws here and stops the scan.
                        result[quality] = videoUrl
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }
}
