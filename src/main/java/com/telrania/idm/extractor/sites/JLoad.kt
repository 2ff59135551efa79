/*
 * Derives a media.ts address for a jetload page. Links with /p/ or /e/ are normalized to the /p/
 * form, the page is fetched, and media.ts is appended to the directory of the x_source m3u8
 * address.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class JLoad : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = HashMap<String, String>()
        val correctUrl: String?
        try {
            var p = Pattern.compile("https?://jetload.net/(?:p|e)/([a-zA-Z0-9_]+)")
            var m = p.matcher(url)
            val master = if (m.find()) m.group(1) else null
            correctUrl = if (master != null)
                "https://jetload.net/p/$master"
            else
                url
            val body = resolver.fetchText(correctUrl)
            p = Pattern.compile("var\\s+x_source\\s+=\\s+'(https://.*?/)[a-zA-Z0-9_]+\\.m3u8'")
            m = p.matcher(body)
            if (m.find())
                map["url"] = "${m.group(1)}media.ts"
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }
}
