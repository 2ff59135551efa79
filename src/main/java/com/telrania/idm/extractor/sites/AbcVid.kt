/*
 * Resolves a page link on this host into direct file links. It derives a video id from the URL,
 * fetches the HTML page, and finds the download_video calls in it. For each distinct download mode
 * it requests the download page and scrapes the direct link from it. Results are keyed "url 0",
 * "url 1" and so on.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class AbcVid : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val urls = HashMap<String, String>()
        try {
            var videoId: String? = null
            val pattern = Pattern.compile("https?://(?:www\\.)?abcvideo\\.cc/embed-([a-zA-Z0-9_]+)")
            val matcher = pattern.matcher(url)
            var index = 0

            if (matcher.find()) {
                videoId = matcher.group(1)
            } else {
                val pattern2 = Pattern.compile("https?://(?:www\\.)?abcvideo\\.cc/([a-zA-Z0-9_]+)")
                val matcher2 = pattern2.matcher(url)
                if (matcher2.find()) videoId = matcher2.group(1)
            }

            // With no id, the original URL is fetched unchanged.
            val urlBase = if (videoId != null) {
                "https://abcvideo.cc/$videoId.html"
            } else {
                url
            }

            val html = resolver.fetchText(
                urlBase,
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
            )
            // Each bracket class accepts a single quote, a pipe or a double quote, so both quote
            // styles match.
            val dlRegex = Pattern.compile("download_video\\(['|\"]([0-9a-zA-Z_]+)['|\"],['|\"]([0-9a-zA-Z]+)['|\"],['|\"]([0-9a-zA-Z-]+)['|\"]\\)")
            val matcher1 = dlRegex.matcher(html)
            val modes = ArrayList<String>()

            while (matcher1.find()) {
                val id = matcher1.group(1)
                val mode = matcher1.group(2)
                val hash = matcher1.group(3)
                // Only the first call for each mode triggers a request. Later calls with the same
                // mode are skipped even if their id or hash differ.
                if (!modes.contains(mode)) {
                    modes.add(mode)
                    val dlUrl = "https://abcvideo.cc/dl?op=download_orig&id=$id&mode=$mode&hash=$hash"
                    val ddHtml = resolver.fetchText(
                        dlUrl,
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
                    )
                    val directLinkRegex = Pattern.compile("<a\\s+href=\\\"(.*?)\\\">Direct\\s+Download\\s+Link")
                    val matcher2 = directLinkRegex.matcher(ddHtml)

                    if (matcher2.find()) {
                        // index grows only on a hit, so the keys stay contiguous.
                        urls["url $index"] = matcher2.group(1)
                        index++
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure ends the scan, and the entries gathered so far are still returned, which
            // may be an empty map.
            e.printStackTrace()
        }
        return urls
    }
}
