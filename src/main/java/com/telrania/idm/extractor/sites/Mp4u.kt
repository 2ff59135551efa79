/*
 * Turns a video-host page URL into a direct .mp4 link. parse pulls the video id from an
 * embed-style or plain URL, rebuilds the embed page address and hands it to tryEmbed. tryEmbed
 * unpacks the page's packed script and matches its src value. tryMain is a separate form-based
 * route: it posts the first page's form fields, parses the form on the returned page, sends those
 * fields as headers in a POST and returns the response's finalUrl. Any failure in parse is printed
 * and leaves the map empty.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import app.extractor.unpack.PackedScriptDecoder
import java.util.regex.Pattern

class Mp4u : Extractor() {

    override suspend fun parse(): Map<String, String>? {
        val infoMap = HashMap<String, String>()
        try {
            var id: String? = null
            var forceUrl: String? = null
            // The embed- pattern is tried first because the plain one would also match such URLs
            // and capture "embed" as the id, since '-' stops the character class.
            val matcher = Pattern.compile("https?://(?:[\\w-]+\\.)?mp4upload\\.com/embed-([a-zA-Z0-9_]+)").matcher(url)
            if (matcher.find()) id = matcher.group(1)
            else {
                val pattern2 = Pattern.compile("https?://(?:[\\w-]+\\.)?mp4upload\\.com/([a-zA-Z0-9_]+)")
                val matcher2 = pattern2.matcher(url)
                if (matcher2.find()) id = matcher2.group(1)
            }
            // For example, id abc123 gives embed-abc123.html on the www host; with no id, an empty
            // map is returned.
            if (id != null) forceUrl = "https://www.mp4upload.com/embed-" + id + ".html"
            if (forceUrl == null) return infoMap

            val videoUrl = tryEmbed(forceUrl, id)
            if (videoUrl != null) { infoMap["url"] = videoUrl }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return infoMap
    }

    fun parseForm(forms: String): MutableMap<String, String>? {
        val map: MutableMap<String, String>
        // DOTALL lets the lazy match span lines. Group 1 is everything after the POST form's
        // action attribute name up to the closing form tag.
        val formPattern = Pattern.compile("<[F|f]orm.*?method=\\\"POST\\\"\\s+action(.*?)</[F|f]orm>", Pattern.DOTALL)
        val formMatcher = formPattern.matcher(forms)
        if (formMatcher.find()) {
            val formStr: String? = formMatcher.group(1)
            // Each input must list type, name and value in that order to match. A repeated name
            // keeps the last value.
            val inputPtn = Pattern.compile("<input\\s+type=\".*?\"\\s+name=\"(.*?)\"\\s+value=\"([^\"]*)\".*?>")
            val inputMatcher = inputPtn.matcher(formStr)
            map = mutableMapOf()
            while (inputMatcher.find()) {
                map[inputMatcher.group(1)] = inputMatcher.group(2)
            }
            return map
        }
        // null means no POST form was found, and tryMain treats that as failure.
        return null
    }

    suspend fun tryEmbed(url: String, id: String?): String? {
        val response = resolver.fetchText(url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
        val packed = PackedScriptDecoder().unpack(response)
        // Takes the first quoted src value ending in .mp4 from the unpacked script; with no match,
        // tryEmbed returns null.
        val sourceData = Pattern.compile("src:\\\"(https?://.*?\\.mp4)\\\",").matcher(packed)
        if (sourceData.find()){
           return sourceData.group(1)
        }
        return null
    }

    suspend fun tryMain(url: String): String? {
        val html = resolver.fetchText(url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")

        val form = parseForm(html)
           ?: return null

        val formPage = resolver.post(url, body = form, cookie = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
        val secondForm = parseForm(formPage)
          ?: return null

        // Only an existing but blank referer field is filled with the page URL; an absent key is
        // not added.
        if (secondForm.containsKey("referer") && secondForm["referer"].isNullOrBlank()) {
            secondForm["referer"] = url
        }
        // The second form's fields are sent as request headers of a POST to the same URL.
        val res = resolver.fetchResource(url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36", headers = secondForm, method = "POST")
        if (res != null) {
           return res.finalUrl
        }
        return null
    }
}
