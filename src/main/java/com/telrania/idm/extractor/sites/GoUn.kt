/*
 * Reads a video address out of a page whose player script is packed. parse returns what
 * extractNormal finds: the page is fetched with a desktop browser user agent and unpacked by
 * PackedScriptDecoder, and the first src/label pair becomes one map entry. extractMain follows a
 * separate route. It goes through the download_video link to a download page. When that page
 * reports a security error, it reposts the hidden form fields. It returns the first matching
 * subdomain link or null.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import app.extractor.unpack.PackedScriptDecoder
import java.util.regex.Pattern

class GoUn : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map.putAll(extractNormal())
        return map
    }

    suspend fun extractNormal(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        try {
            val pageHtml = resolver.fetchText(url,
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            // An unpack result of null becomes an empty script, so the pattern then finds nothing
            // and the map stays empty.
            val originalScript = PackedScriptDecoder().unpack(pageHtml) ?: ""
            // Only the first match is used; the lazy .*? part skips the field between src and
            // label.
            val p = Pattern.compile("src:\\\"(.*?)\\\",.*?,label:\\\"(.*?)\\\"")
            val m = p.matcher(originalScript)
            if (m.find()) {
                val videoUrl = m.group(1) ?: ""
                val videoLabel = m.group(2) ?: ""
                map[videoLabel] = videoUrl
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }

    private suspend fun extractMain(): String? {
        val videoId: String?
        var p = Pattern.compile("^https?://gounlimited\\.to/embed-([a-zA-Z0-9_]+)")
        var m = p.matcher(url)
        // Embed links (embed-ID) and plain links (ID) both reduce to the id; for anything else
        // videoId is null and url is fetched unchanged.
        videoId = if (m.find()) m.group(1) else {
            p = Pattern.compile("^https?://gounlimited\\.to/([a-zA-Z0-9_]+)")
            m = p.matcher(url)
            if (m.find()) m.group(1) else null
        }
        val verificationUrl = if (videoId != null)
            "https://gounlimited.to/" + videoId
        else
            url
        try {
            val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
            val pageHtml = resolver.fetchText(verificationUrl,
                            userAgent)
            p = Pattern.compile("\"download_video\\('(.*?)','(.*?)','(.*?)'\\)\"")
            m = p.matcher(pageHtml)
            // The three quoted arguments of download_video become the id, mode and hash query
            // parameters of the dl request.
            if (m.find()) {
                val id = m.group(1)
                val mode = m.group(2)
                val hash = m.group(3)
                val downloadURL =
                        "https://gounlimited.to/dl?op=download_orig&id=$id&mode=$mode&hash=$hash"
                val downloadPage: String = resolver.fetchText(downloadURL, userAgent)
                if (downloadPage.contains("Security error")) {
                    // Resubmit the page's hidden form fields to get past the check
                    var formPage = pageHtml
                    p = Pattern.compile("<input\\s+type=\"hidden\"\\s+name=\"(.*?)\"\\s+value=\"(.*?)\">")
                    m = p.matcher(formPage)
                    // Insertion order is kept, and a field name seen twice keeps its last value.
                    val hiddenFields = LinkedHashMap<String, String>()
                    while (m.find()) {
                        val key = m.group(1)
                        val value = m.group(2)
                        hiddenFields[key] = value
                    }
                    formPage = resolver.post(downloadURL,
                            hiddenFields,
                            userAgent = userAgent)
                    p = Pattern.compile("<a\\s+href=\"(https?://[a-zA-Z0-9_]+\\.gounlimited\\.to.*?)\">")
                    m = p.matcher(formPage)
                    if (m.find())
                        return m.group(1)
                    // On this path only the reposted page is searched; downloadPage is not consulted again.
                    return null
                }
                // A download page without the error is searched directly for the first href on a
                // gounlimited.to subdomain.
                p = Pattern.compile("<a\\s+href=\"(https?://[a-zA-Z0-9_]+\\.gounlimited\\.to.*?)\">")
                m = p.matcher(downloadPage)
                if (m.find())
                    return m.group(1)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return null
    }
}
