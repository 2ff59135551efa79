package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import app.extractor.unpack.PackedScriptDecoder
import java.util.regex.Pattern

class Spv : Extractor() {
    override suspend fun parse(): Map<String, String> {
        val links = HashMap<String, String>()
        try {
            var id: String? = null
            var p = Pattern.compile("https?://(?:www\\.)?supervideo\\.tv/e/([a-zA-Z0-9_]+)")
            var m = p.matcher(url)
            // The "/e/" pattern is tried first because the broader one would capture the segment
            // "e" as the id.
            if (m.find()) {
                id = m.group(1)
            } else {
                p = Pattern.compile("https?://(?:www\\.)?supervideo\\.tv/([a-zA-Z0-9_]+)")
                m = p.matcher(url)
                if (m.find()) {
                    id = m.group(1)
                }
            }
            // With no id, the original URL is fetched unchanged.
            val embedUrl = if (id != null) "https://supervideo.tv/e/$id" else url
            
            val pageResponse = resolver.fetchText(embedUrl, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36")
            
            val unpacker = PackedScriptDecoder()
            // A null unpack result becomes an empty string, so the sources search fails and the
            // map stays empty.
            val unpacked = unpacker.unpack(pageResponse) ?: ""
            
            // The lazy match stops at the first "],", so the capture is only the sources array.
            val sourcePat = Pattern.compile("sources\\s*:\\s*(\\[.*?\\]),")
            val m2 = sourcePat.matcher(unpacked)
            if (m2.find()) {
                val sourcesJson = m2.group(1)
                val root = JsonParser.parseString(sourcesJson)
                val arr = root.asJsonArray
                val hlsUrls = mutableListOf<String>()
                for (el in arr) {
                    val obj = el.asJsonObject
                    // A labelled entry must also carry a string "file", and only ".mp4" files are
                    // kept; a repeated label overwrites the earlier URL.
                    if (obj.has("label")) {
                        val label = obj.getAsJsonPrimitive("label").asString
                        val fileUrl = obj.getAsJsonPrimitive("file").asString
                        if (fileUrl.endsWith(".mp4")) {
                            links[label] = fileUrl
                        }
                    } else if (obj.has("file")) {
                        val fileUrl = obj.getAsJsonPrimitive("file").asString
                        if (fileUrl.endsWith(".m3u8")) {
                            hlsUrls.add(fileUrl)
                        }
                    }
                }
                
                // Rebuild direct MP4 links from HLS urlset variants: <base>/<prefix><variant>/v.mp4
                var idx = 0
                for (hls in hlsUrls) {
                    val m3 = Pattern.compile("(https?://.*?)/hls/([a-zA-Z0-9,]+)\\.urlset/.*?\\.m3u8").matcher(hls)
                    if (m3.find()) {
                        val base = m3.group(1)
                        val segments = m3.group(2)
                        // For ",abc,lo,hi," the parts are ["abc","lo","hi"], which build
                        // base/abclo/v.mp4 and base/abchi/v.mp4.
                        if (segments.contains(",")) {
                            val parts = segments.split(",").filter { it.isNotEmpty() }
                            // The first part is the shared prefix, so at least one more part is
                            // needed to build any URL.
                            if (parts.size >= 2) {
                                for (i in 1 until parts.size) {
                                    val constructed = "$base/${parts[0]}${parts[i]}/v.mp4"
                                    // URLs already present are skipped, and idx advances only when
                                    // a URL is added, so the keys stay contiguous.
                                    if (!links.values.contains(constructed)) {
                                        links["url$idx"] = constructed
                                        idx++
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return links
    }
}
