/*
 * Turns a page link on this host into direct download links. A video id is pulled from the URL to
 * build an .html page address, and that page's HTML is scanned for download_video calls. Each new
 * mode leads to one request for a download page, and that page's Direct Download Link anchor is
 * stored under a key "url N", numbered from 0.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Aprt : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val urls = HashMap<String, String>()
        try {
            var videoId: String? = null
            val pattern = Pattern.compile("https?://(?:www\\.)?aparat\\.cam/embed-([a-zA-Z0-9_]+)")
            val matcher = pattern.matcher(url)
            var index = 0

            if (matcher.find()) {
                videoId = matcher.group(1)
            } else {
                val pattern2 = Pattern.compile("https?://(?:www\\.)?aparat\\.cam/([a-zA-Z0-9_]+)")
                val matcher2 = pattern2.matcher(url)
                if (matcher2.find()) videoId = matcher2.group(1)
            }

            // If neither pattern matches, the page at the given URL is fetched as is.
            val urlBase = if (videoId != null) {
                "https://aparat.cam/$videoId.html"
            } else {
                url
            }

            val html = resolver.fetchText(
                urlBase,
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
            )
            // There are three captures, id, mode and hash, each wrapped in quotes of either kind.
            val dlRegex = Pattern.compile("download_video\\(['|\"]([0-9a-zA-Z_]+)['|\"],['|\"]([0-9a-zA-Z]+)['|\"],['|\"]([0-9a-zA-Z-]+)['|\"]\\)")
            val matcher1 = dlRegex.matcher(html)
            val modes = ArrayList<String>()

            while (matcher1.find()) {
                val id = matcher1.group(1)
                val mode = matcher1.group(2)
                val hash = matcher1.group(3)
                // A mode already seen is skipped, so at most one link per mode is requested.
                if (!modes.contains(mode)) {
                    modes.add(mode)
                    val dlUrl = "https://abcvideo.cc/dl?op=download_orig&id=$id&mode=$mode&hash=$hash"
                    val ddHtml = resolver.fetchText(
                        dlUrl,
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
                    )
                    // The lazy group stops at the first closing quote of the href.
                    val directLinkRegex = Pattern.compile("<a\\s+href=\\\"(.*?)\\\">Direct\\s+Download\\s+Link")
                    val matcher2 = directLinkRegex.matcher(ddHtml)

                    if (matcher2.find()) {
                        // A miss leaves index unchanged, so the numbering has no gaps.
                        urls["url $index"] = matcher2.group(1)
                        index++
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops processing but keeps whatever links were stored before it.
            e.printStackTrace()
        }
        return urls
    }
}
