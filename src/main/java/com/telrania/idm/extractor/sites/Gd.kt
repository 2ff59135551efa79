/*
 * Turns a Google Docs, Drive or Video link into download items by pulling the file id out of url
 * and probing candidate URLs with resolver. extractFullAsync feeds that id into two merged flows
 * that run concurrently, so the order of their items is not fixed: a direct download, retried with
 * a confirm token when a page comes back, and one stream per format listed on the file page. Each
 * branch emits only when resolver answers with HeaderData. getMatch and extractFull collect the
 * whole flow before using it, relying on url, userAgent, cookie and the file fields that come from
 * Extractor.
 */
package com.telrania.idm.extractor.sites

import androidx.annotation.Keep
import app.extractor.resolve.Extractor
import app.extractor.model.ExtractOutputItem
import app.extractor.model.HeaderData
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.toCollection
import java.util.regex.Pattern

@Keep
class Gd : Extractor() {

    /**
     * Returns an empty map, so nothing is parsed here and all results come from extractFullAsync.
     */
    override suspend fun parse(): Map<String, String> {
        return emptyMap()
    }

    override suspend fun extractFullAsync(): Flow<ExtractOutputItem> {
        return flow {
            val pattern = Pattern.compile(
                "https?://(?:(?:docs|drive)\\.google\\.com/(?:(?:uc|open)\\?.*?id=|file/d/)|video\\.google\\.com/get_player\\?.*?docid=)([a-zA-Z0-9_-]+)"
            )
            val matcher = pattern.matcher(url)
            // Only the first match is used, and without one the flow is empty and nothing below
            // runs.
            if (matcher.find()) {
                emit(matcher.group(1))
            }
        }.flatMapMerge { id ->
            merge(
                // Direct download of the file
                flow {
                    try {
                        val downloadUrl = "https://drive.google.com/uc?id=$id&export=download"
                        // The reply is checked by type: a String is treated as a page body and a
                        // HeaderData as the file itself.
                        var response = resolver.fetchRange(downloadUrl, null, null)

                        if (response is String) {
                            // Check for a confirmation token and retry with it
                            val confirmPattern = Pattern.compile("confirm=([^&\"\\']+)")
                            val confirmMatcher = confirmPattern.matcher(response)
                            // The token runs up to the next &, quote or apostrophe, and if none is
                            // found the String reply is left as is and this branch emits nothing.
                            if (confirmMatcher.find()) {
                                val confirmUrl = "$downloadUrl&confirm=${confirmMatcher.group(1)}"
                                response = resolver.fetchRange(confirmUrl, null, null)
                            }
                        }

                        // A null quality marks this item as the file itself rather than one of the
                        // stream formats.
                        if (response is HeaderData) {
                            emit(
                                ExtractOutputItem(
                                    url = response.url,
                                    referer = url,
                                    headerData = response,
                                    userAgent = userAgent,
                                    quality = null // Original file
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Any failure only ends this branch, and the stream branch still runs
                        // under merge.
                        e.printStackTrace()
                    }
                },

                // Video streams from the file page, one per listed format
                flow {
                    try {
                        val viewResponse = resolver.fetchText("http://docs.google.com/file/d/$id")
                        val streamPattern = Pattern.compile("\"fmt_stream_map\"\\s*,\\s*\"([^\"]+)")
                        val streamMatcher = streamPattern.matcher(viewResponse)

                        // Both fmt_stream_map and fmt_list must be present, or no streams are
                        // emitted.
                        if (streamMatcher.find()) {
                            val dataRaw = streamMatcher.group(1)

                            // Find quality info
                            val qualityPattern = Pattern.compile("\"fmt_list\"\\s*,\\s*\"([^\"]+)")
                            val qualityMatcher = qualityPattern.matcher(viewResponse)

                            if (qualityMatcher.find()) {
                                val quality = qualityMatcher.group(1)
                                // Entries in the stream map look like fmt|url and entries in the
                                // format list look like fmt/label, so 18/640x360 maps format 18 to
                                // the label 640x360.
                                val data = dataRaw.split(",")
                                val formats = quality.split(",")
                                val qualityList = mutableMapOf<String, String>()
                                val linksList = mutableMapOf<String, String>()

                                for (item in formats) {
                                    val q = item.split("/")
                                    if (q.size >= 2) {
                                        qualityList[q[0]] = q[1]
                                    }
                                }

                                for (item in data) {
                                    val parts = item.split("|")
                                    val fmt = parts[0]
                                    val streamUrl = parts[1]
                                    if (qualityList.containsKey(fmt)) {
                                        val link = JsonParser.parseString("{\"url\":\"$streamUrl\"}").asJsonObject.get("url").asString
                                        // Formats missing from fmt_list are skipped, and a label
                                        // seen twice keeps the later URL.
                                        linksList[qualityList[fmt]!!] = link
                                    }
                                }

                                // The map may be empty, in which case the step below emits
                                // nothing.
                                emit(linksList) // Emit map of quality -> url
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.flatMapMerge { videos ->
                    // Process video map - each entry is a quality/url pair
                    videos.entries.asFlow().flatMapMerge { entry ->
                        flow {
                            try {
                                // Each stream URL is probed separately with userAgent and cookie,
                                // and a failure drops only that quality.
                                val response = resolver.fetchRange(entry.value, userAgent, cookie)
                                if (response is HeaderData) {
                                    // The URL is marked as needing no further request before the
                                    // item is emitted.
                                    response.needRequestUrl = false
                                    emit(
                                        ExtractOutputItem(
                                            url = response.url,
                                            referer = url,
                                            headerData = response,
                                            userAgent = userAgent,
                                            quality = entry.key // Quality label
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            )
        }
    }

    override suspend fun getMatch(): ExtractOutputItem? {
        // Waits for every request in both branches to finish before the first result is compared.
        val results = extractFull()
        for (result in results) {
            // Returns the first result whose header fileSize, fileType and fileName equal the
            // download's. Returns null when there are no results or none match.
            if (fileSize == result.headerData.fileSize &&
                fileType == result.headerData.fileType &&
                fileName == result.headerData.fileName) {
                return result
            }
        }
        return null
    }

    suspend fun extractFull(): List<ExtractOutputItem> {
        // Suspends until the flow completes and keeps items in the order they arrive.
        return extractFullAsync().toCollection(ArrayList())
    }
}
