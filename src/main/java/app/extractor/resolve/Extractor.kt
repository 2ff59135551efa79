/*
 * Base for link extractors: a subclass's parse yields a map from keys to candidate links, and each
 * link is fetched through resolver to build an ExtractOutputItem. Both initialize and the resolver
 * assignment must come before extract, getMatch or the flow methods; extract throws until
 * initialize has run. extractFullAsync streams every successful fetch concurrently. getMatch
 * instead fetches all candidates in parallel and returns the first whose size, type and name equal
 * the stored ones.
 */
package app.extractor.resolve

import app.extractor.model.ExtractOutputItem
import app.media.sniff.HttpFetcher
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

abstract class Extractor {
    protected var mediaUrl: String? = null
    protected lateinit var url: String
    protected var fileName: String? = null
    protected var fileType: String? = null
    protected var fileSize: Long = -1L
    protected var userAgent: String? = null
    protected var cookie: String? = null
    private var initialized = false
    lateinit var resolver: HttpFetcher
    /**
     * The IO dispatcher context that findMatch runs its parallel fetches in.
     */
    private val context: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * A null result or any thrown Exception becomes an empty map in extract.
     */
    abstract suspend fun parse(): Map<String, String>?

    suspend fun extract(): Map<String, String> {
        if (!initialized) {
            throw IllegalStateException("Extractor not initialized")
        }
        return try {
            parse() ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    open suspend fun getMatch(): ExtractOutputItem? = findMatch(extract())

    /**
     * The value copied into needRequestUrl on every fetched output.
     */
    open fun isSingleRequest(): Boolean = false

    open suspend fun extractFullAsync(): Flow<ExtractOutputItem> = flow {
        emit(extract())
    }.flatMapMerge {
        extractHeadersAsync(it)
    }

    fun extractHeadersAsync(linkMap: Map<String, String>): Flow<ExtractOutputItem> =
        linkMap.entries.asFlow().flatMapMerge {
            flow {
                try {
                    resolver.fetchResource(
                        it.value,
                        userAgent, cookie,
                        referer = url
                    )?.takeIf { output -> output.success }?.let { output ->
                        output.needRequestUrl = isSingleRequest()
                        emit(
                            ExtractOutputItem(
                                output.url,
                                url, output, userAgent, it.key
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Candidates are checked in map order after all fetches finish, so a slow link still blocks
     * the result. For example, with fileSize 1000, a fetch reporting 1000 with an equal type and
     * name matches, while null against a value counts as a mismatch.
     */
    suspend fun findMatch(headers: Map<String, String>): ExtractOutputItem? = withContext(context) {
        headers.map { item ->
            async {
                try {
                    resolver.fetchResource(
                        item.value,
                        userAgent, cookie, referer = url
                    )?.takeIf { it.success }?.let {
                        it.needRequestUrl = isSingleRequest()
                        ExtractOutputItem(
                            it.url,
                            url, it, userAgent, item.key
                        )
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }.awaitAll().filterNotNull().forEach { link ->
            link.headerData.apply {
                // return@forEach skips to the next candidate rather than leaving withContext.
                if (this@Extractor.fileSize != fileSize) return@forEach
                if (this@Extractor.fileType != fileType) return@forEach
                if (this@Extractor.fileName != fileName) return@forEach
            }
            return@withContext link
        }
        // Reached when no candidate matches, including when headers is empty.
        null
    }

    open fun initialize(
        mediaUrl: String?, url: String, fileName: String?, fileType: String?, fileSize: Long,
        userAgent: String?, cookie: String?,
    ) {
        this.mediaUrl = mediaUrl
        this.url = url
        this.fileName = fileName
        this.fileType = fileType
        this.fileSize = fileSize
        this.userAgent = userAgent
        this.cookie = cookie
        // Until this runs, extract throws IllegalStateException.
        initialized = true
    }
}
