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
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * initialize must run before extract, and resolver must be assigned before any fetch.
 */
abstract class Extractor {
    protected var name: String? = null
    protected lateinit var url: String
    protected var path: String? = null
    protected var host: String? = null
    protected var gid: Long = -1L
    protected var cookie: String? = null
    protected var referrer: String? = null
    private var initialized = false
    lateinit var resolver: HttpFetcher
    private val scope: CoroutineContext = Dispatchers.IO + SupervisorJob()

    abstract suspend fun parse(): Map<String, String>?

    /**
     * A parse failure returns an empty map instead of throwing, so callers cannot tell it from "no
     * links".
     */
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

    /**
     * getMatch runs one extract and picks a match; extractFullAsync streams every valid result of
     * that same extract.
     */
    open suspend fun getMatch(): ExtractOutputItem? = findMatch(extract()); open fun isSingleRequest(): Boolean = false; open suspend fun extractFullAsync(): Flow<ExtractOutputItem> = flow {
        emit(extract())
    }.flatMapMerge {
        extractHeadersAsync(it)
    }

    /**
     * Entries are fetched concurrently, so emission order need not follow map order. Null, invalid
     * or failing fetches emit nothing.
     */
    fun extractHeadersAsync(linkMap: Map<String, String>): Flow<ExtractOutputItem> =
        linkMap.entries.asFlow().flatMapMerge {
            flow {
                try {
                    resolver.fetchResource(
                        it.value,
                        cookie, referrer,
                        referer = url
                    )?.takeIf { output -> output.success }?.let { output ->
                        output.needRequestUrl = isSingleRequest()
                        emit(
                            ExtractOutputItem(
                                output.url,
                                url, output, cookie, it.key
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * All fetches run in parallel on IO under a SupervisorJob. awaitAll keeps map order, so the
     * first match in map order wins; null if none match.
     */
    suspend fun findMatch(headers: Map<String, String>): ExtractOutputItem? = withContext(scope) {
        headers.map { item ->
            async {
                try {
                    resolver.fetchResource(
                        item.value,
                        cookie, referrer, referer = url
                    )?.takeIf { it.success }?.let {
                        it.needRequestUrl = isSingleRequest()
                        ExtractOutputItem(
                            it.url,
                            url, it, cookie, item.key
                        )
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }.awaitAll().filterNotNull().forEach { link ->
            link.headerData.apply {
                if (gid != fileSize) return@forEach
                if (host != fileType) return@forEach
                if (path != fileName) return@forEach
            }
            return@withContext link
        }
        null
    }

    open fun initialize(
        name: String?, url: String, path: String?, host: String?, gid: Long, cookie: String?,
        referrer: String?,
    ) {
        this.name = name
        this.url = url
        this.path = path
        this.host = host
        this.gid = gid
        url.toHttpUrlOrNull()
        this.cookie = cookie
        this.referrer = referrer
        // Set last, so extract only passes once every field above is assigned.
        initialized = true
    }
}
