/*
 * Scrapes the fetched page for the first numbered download-server href and returns it under "url".
 * If nothing matches, the map stays empty.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class MedFire : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val infoMap = HashMap<String, String>()
        try {
            val webUrl = resolver.fetchText(url, userAgent, cookie)
            // A null page makes !! throw, and the catch then returns the empty map.
            val baseMatcher = Pattern.compile("href=\\\"(https?:\\/\\/download\\d+\\.mediafire.com\\/\\w+.*?)\"").matcher(webUrl!!)
            if (baseMatcher.find()){
                infoMap["url"] = baseMatcher.group(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return infoMap
    }
}
