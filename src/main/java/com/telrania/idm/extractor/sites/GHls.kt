/*
 * Maps an HLS urlset master playlist address to direct v.mp4 addresses built from the
 * comma-separated list inside the urlset segment; a mediaUrl that does not match yields an empty
 * map.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class GHls : Extractor() {

    override suspend fun parse(): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            val p = Pattern.compile("(https?://[^/]+)/hls/(.*?)\\.urlset/master\\.m3u8")
            val m = p.matcher(mediaUrl)
            if (!m.find())
                return map
            val host = m.group(1)
            val parts = m.group(2).split(",")
            val items = ArrayList<String>()
            for (item in parts) {
                if (item.isNotEmpty())
                    items.add(item)
            }
            if (items.size == 1)
                map["url"] = "${host}/${items[0]}/v.mp4"
            else {
                for (i in 1 until items.size)
                    // items[0] is a shared prefix: from vid/,720,480, the map gets
                    // url1=host/vid/720/v.mp4 and url2=host/vid/480/v.mp4.
                    map["url$i"] = "${host}/${items[0]}${items[i]}/v.mp4"
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return map
    }
}
