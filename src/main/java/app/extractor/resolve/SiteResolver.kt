package app.extractor.resolve

import app.extractor.model.ExtractOutputItem
import app.media.sniff.HttpFetcher
import app.media.sniff.Labels
import com.telrania.idm.extractor.sites.Ne
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Entry point for running an extractor against a page.
 *
 *  - [download] — calls initialize() then returns extractor.getMatch().
 *  - [findExtractor] / [createExtractor] — reflection-based lookup of an extractor
 *    class by hostname.
 */
class SiteResolver(
    val fetcher: HttpFetcher,
    val labels: Labels,
) {
    /**
     * Main entry point: find the extractor for [pageUrl], initialize it and
     * return its match.
     */
    suspend fun download(
        mediaUrl: String,
        pageUrl: String,
        fileName: String?,
        fileType: String,
        fileSize: Long,
        userAgent: String? = null,
        cookie: String? = null,
    ): ExtractOutputItem? {
        // initialize() must run before getMatch(), since the match is built from the request data
        // passed in here.
        val extractor: Extractor = findExtractor(pageUrl)
        extractor.initialize(mediaUrl, pageUrl, fileName, fileType, fileSize, userAgent, cookie)
        return extractor.getMatch()
    }

    /** Instantiate an extractor class from the sites package by its simple name, falling back to [Ne]. */
    fun createExtractor(className: String): Extractor = try {
        // Only classes in this one package can be loaded. A missing class, a failing no-arg
        // constructor or a class that is not an Extractor all end in the catch and yield Ne.
        val cls = Class.forName("com.telrania.idm.extractor.sites.$className")
        (cls.newInstance() as Extractor).apply { this.resolver = this@SiteResolver.fetcher }
    } catch (e: Exception) {
        e.printStackTrace()
        // This fallback instance gets no resolver assigned here, unlike the reflected one.
        Ne()
    }

    /** Pick the right extractor for [url] based on its host. */
    fun findExtractor(url: String): Extractor {
        val host = url.toHttpUrlOrNull()
        if (host != null) {
            var h = host.host
            if (h.startsWith("www.")) h = h.substring(4)
            val altHost = host.topPrivateDomain()
            var clsName = labels.labelFor(h)
            // Fall back to the alternate host if the first lookup found no extractor.
            if (clsName == Ne::class.java.simpleName && altHost != null) {
                // The alternate host's result is used even if it also maps to Ne.
                clsName = labels.labelFor(altHost)
            }
            return createExtractor(clsName)
        }
        // A URL that toHttpUrlOrNull cannot parse skips the label lookup and reflection entirely.
        return Ne()
    }
}
