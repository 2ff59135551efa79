package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class GAhc : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        try {
            // This reads mediaUrl, not url. The match only decides whether to answer; the result is
            // all of mediaUrl minus the suffix.
            val p = Pattern.compile("https?://[^/]+/.*?get_file/.*?&f=video\\.m3u8")
            val m = p.matcher(mediaUrl)
            if (m.find())
                map["url"] = mediaUrl!!.replace("&f=video.m3u8", "")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }
}
