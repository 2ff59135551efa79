/*
 * Turns an embed page URL into a map from quality label to mp4 address. parse strips the marker
 * prefix from the shared url, rewrites the /v/ path into the site's source API path, posts to it
 * and reads the JSON reply, then puts the prefix back on url before returning.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import java.util.regex.Pattern

class FEmb : Extractor() {

    val enabled: Boolean = true

    override suspend fun parse(): Map<String, String> {
        // The marker prefix is stripped while resolving and put back once the sources are read
        val prefix = "https://fembed.net/__IDM_FEMBED__://"
        val streams = HashMap<String, String>()
        try {
            if (url.startsWith(prefix))
                url = url.substring(prefix.length)
            val resolverUrl = run {
                val p = Pattern.compile("^(https?://.*?)/v/(.*$)", Pattern.DOTALL).matcher(url)
                if (p.find())
                    "${p.group(1)}/api/source/${p.group(2)}"
                else
                    url
            }
            val response = resolver.post(resolverUrl)
            val json = JsonParser.parseString(response).asJsonObject
            if (json.get("success").asBoolean) {
                val files = json.get("data").asJsonArray
                for (file in files) {
                    val source = file.asJsonObject
                    if (source.get("type").asString == "mp4")
                        // Entries of any other type are dropped, and a repeated label keeps the
                        // last file seen.
                        streams[source.get("label").asString] = source.get("file").asString
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            return streams
        }
        if (!url.startsWith(prefix))
            url = StringBuilder(prefix).append(url).toString()
        return streams
    }
}
