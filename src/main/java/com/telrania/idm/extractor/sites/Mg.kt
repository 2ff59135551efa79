/*
 * Reads an id and a key from the two accepted share-URL forms, and parse returns an empty map in
 * both cases. apiReq posts a one-element JSON command array to the host's API, tagged with an
 * incrementing request id, and reads the "g" string from the first reply element. initialize runs
 * the base setup first and then replaces the user agent with a fixed desktop browser string.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.regex.Pattern
import kotlin.random.Random

class Mg : Extractor() {

    // Sequence number sent as the "id" query parameter of API requests
    private var requestCounter = Random.nextInt(0, Int.MAX_VALUE - 5000)

    override suspend fun parse(): Map<String, String>? {
        var fileId: String? = null
        var fileKey: String? = null
        var folderId: String? = null
        // Newer path form: group 1 is the id and group 2 is the key after '#'. The optional "co."
        // segment lets both domain spellings match.
        var fileIdPattern = Pattern.compile("https?://mega\\.(?:co.)?nz/file/([a-zA-Z0-9_-]+)#([a-zA-Z0-9_-]+)").matcher(url)
        if (fileIdPattern.find()) {
            fileId = fileIdPattern.group(1)
            fileKey = fileIdPattern.group(2)
        } else {
            // Hash-bang form: the id comes after "#!" and the key after the next '!'. Here the id
            // is stored as folderId.
            fileIdPattern = Pattern.compile("https?://mega\\.(?:co.)?nz/#!([a-zA-Z0-9_-]+)!([a-zA-Z0-9_-]+)").matcher(url)
            if (fileIdPattern.find()) {
                folderId = fileIdPattern.group(1)
                fileKey = fileIdPattern.group(2)
            }
        }

        // The result is empty whichever pattern matched.
        return emptyMap()
    }

    override fun initialize(mediaUrl: String?, url: String, fileName: String?, fileType: String?, fileSize: Long, userAgent: String?, cookie: String?) {
        super.initialize(mediaUrl, url, fileName, fileType, fileSize, userAgent, cookie)
        // This is set after super.initialize so the fixed string replaces any user agent passed
        // in, and apiReq sends it.
        this.userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
    }
    
    @kotlin.jvm.Throws(Exception::class)
    private suspend fun apiReq(folderId: String?): Any? {

        // Post-increment: this URL carries the current counter and the next call gets the next
        // number, e.g. 1000 then 1001.
        val requestUrl = "https://g.api.mega.co.nz/cs?id=" + requestCounter++
        val requestBody: String? = """
            [{
                "a":"g",
                "g":"1",
                "p":"$folderId"
            }]
        """.trimIndent()
        val webUrl = if (requestUrl.isEmpty()) {
            ""
        } else {
            val body = if (requestBody != null) requestBody.toRequestBody("application/json".toMediaTypeOrNull()) else null
            val builder = Request.Builder()
            builder.url(requestUrl)
            builder.method("POST", body)
            resolver.executeText(builder, userAgent, null)
        }
        // Expects a JSON array reply; a non-array or empty array throws, and apiReq declares this
        // with @Throws.
        val json = JsonParser.parseString(webUrl).asJsonArray[0].asJsonObject

        // If "g" is absent, get returns null and asString throws.
        return json.get("g").asString
    }
}
