/*
 * Resolves a hosted-video URL to a single direct MP4 link stored under "url". It reads the id from
 * an embed path or a plain path, loads the embed page with a desktop browser user agent, and
 * rebuilds the MP4 address from the first HLS urlset source tag. No match, or any error, leaves
 * the map empty.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Clv : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val result = HashMap<String, String>()
        try {
            var id: String? = null
            var m = Pattern.compile("https?://(?:www\\.)?cloudvideo\\.tv/embed-([a-zA-Z0-9_]+)").matcher(url)
            if (m.find()) {
                id = m.group(1)
            } else {
                m = Pattern.compile("https?://(?:www\\.)?cloudvideo\\.tv/([a-zA-Z0-9_]+)").matcher(url)
                if (m.find()) {
                    id = m.group(1)
                }
            }
            
            // Without an id, the input URL itself is fetched.
            val actualUrl = if (id != null) "https://cloudvideo.tv/embed-$id.html" else url
            val html = resolver.fetchText(actualUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            
            // Only the first match is used: the host prefix and the middle segment become
            // "<prefix>/<segment>/v.mp4".
            val srcPattern = Pattern.compile("<source\\s+src=\\\"(https?://.*?)/hls/,([a-zA-Z0-9]+),\\.urlset/master\\.m3u8\\\"")
            val matcher = srcPattern.matcher(html)
            
            if (matcher.find()) {
                val finalUrl = "${matcher.group(1)}/${matcher.group(2)}/v.mp4"
                result["url"] = finalUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
