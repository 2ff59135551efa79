package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import java.util.regex.Pattern

class Yp : Extractor() {
    override suspend fun extractUrls(): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        try {
            val page = resolver.fetchText(url)
            // The lazy `.+?` stops at the first "];", so each match holds one bracketed array;
            // every mediaDefinition assignment in the page is read.
            val matcher = Pattern.compile("mediaDefinition\\s*=\\s*(\\[.+?\\]);").matcher(page)
            while (matcher.find()) {
                val jsonMedias = e.d.a.c.a.D(matcher.group(1)).e()
                for (el in jsonMedias) {
                    val jsonMedia = el.i()
                    if (jsonMedia.r("videoUrl")) {
                        val videoUrl = jsonMedia.q("videoUrl").k()
                        val quality = jsonMedia.q("quality").k()
                        // A later entry with the same quality replaces an earlier one, across all
                        // matches.
                        result[quality] = videoUrl
                    }
                }
            }
        } catch (ex: Exception) {
            // The first failure stops parsing; entries collected before it are still returned.
            ex.printStackTrace()
        }
        return result
    }
}
