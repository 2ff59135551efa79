/*
 * Fetches the page at url and pulls out one MP4 address, trying an HTML source tag first and a
 * script-style src/type pair second. A failed fetch returns the map empty and a parse error
 * returns it as built, so callers never see an exception from here.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Vidoza : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val sources = LinkedHashMap<String, String>()
        val html = try {
            resolver.fetchText(url)
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            var mp4Url: String? = null
            val pattern1 = Pattern.compile("<source\\s+src=\"(.*?)\"\\s+type='video/mp4'>")
            val matcher1 = pattern1.matcher(html)
            if (matcher1.find()) {
                mp4Url = matcher1.group(1)
            } else {
                val pattern2 = Pattern.compile("src:\\s+\"(.*?)\",\\s+type:\\s+\"video/mp4\"")
                val matcher2 = pattern2.matcher(html)
                if (matcher2.find()) {
                    mp4Url = matcher2.group(1)
                }
            }

            // Only the first match is kept, under the single key url0; if neither pattern matches,
            // the map stays empty.
            mp4Url?.let { sources["url0"] = it }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
