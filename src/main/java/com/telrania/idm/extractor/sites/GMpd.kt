/*
 * Turns a DASH manifest.mpd address into one v.mp4 address made of the host and the first path
 * segment after /dash/, so h/dash/abc/x/manifest.mpd gives h/abc/v.mp4.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class GMpd : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            val p = Pattern.compile("(https?://[^/]+)/dash/([^/]+)/.*?manifest\\.mpd")
            val m = p.matcher(mediaUrl)
            if (m.find())
                map["url"] = "${m.group(1)}/${m.group(2)}/v.mp4"
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }
}
