package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class GHls : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            var p = Pattern.compile("(https?://[^/]+)/hls/(.*?)\\.urlset/master\\.m3u8")
            var m = p.matcher(name)
            if (!m.find())
                return map
            val c = m.group(1)
            // Group 2 is a comma list whose empty items (from a trailing comma) are dropped.
            val f = m.group(2).split(",")
            val g = ArrayList<String>()
            for (item in f) {
                if (item.isNotEmpty())
                    g.add(item)
            }
            // The first item is a shared stem. "pre,_480,_720," gives url1 "<host>/pre_480/v.mp4"
            // and url2 "<host>/pre_720/v.mp4". With no items the map stays empty.
            if (g.size == 1)
                map["url"] = "${c}/${g[0]}/v.mp4"
            else {
                for (i in 1 until g.size)
                    map["url$i"] = "${c}/${g[0]}${g[i]}/v.mp4"
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }
}
