/*
 * Fetches the page with a fixed desktop user agent and collects the src of every source tag, keyed
 * by its label attribute. A fetch error returns an empty map; a parse error keeps the entries
 * found so far.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Vprn : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val sources = HashMap<String, String>()
        val ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
        
        val html = try {
            resolver.fetchText(url, ua)
        } catch (e: Exception) {
            e.printStackTrace()
            return sources
        }

        try {
            // Regex: <source\s+src=\"(.*?)\".*?label=\"(.*?)\".*?/>
            val pattern = Pattern.compile("<source\\s+src=\\\"(.*?)\\\".*?label=\\\"(.*?)\\\".*?/>")
            val matcher = pattern.matcher(html)
            // Without DOTALL, src and label must sit on one line; a label seen twice keeps the
            // later src.
            while (matcher.find()) {
                val streamUrl = matcher.group(1)!!
                val qualityName = matcher.group(2)!!
                sources[qualityName] = streamUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sources
    }
}
