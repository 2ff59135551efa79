/*
 * Fetches the page and reads its setVideoUrlLow and setVideoUrlHigh script calls, returning each
 * URL keyed as Low quality or High quality.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Xvd : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val sources = HashMap<String, String>()
        val html = try {
            resolver.fetchText(url)
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            // Regex: setVideoUrl(Low|High)\(\'(.+?)\'\);
            val pattern = Pattern.compile("setVideoUrl(Low|High)\\(\\'(.+?)\\'\\);")
            val matcher = pattern.matcher(html)
            // Every call is scanned, and if one kind appears twice the later URL replaces the
            // earlier one.
            while (matcher.find()) {
                val quality = matcher.group(1)!!
                val streamUrl = matcher.group(2)!!
                sources["$quality quality"] = streamUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
