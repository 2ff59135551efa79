/*
 * Matches intercepted URLs to a SiteResolver extractor and runs it in coroutines, passing each
 * extracted item to the BrowserListener as a single-element list. Each URL is handled at most once
 * for the object's lifetime, tracked in visitedUrls under urlLock. Every started job is added to
 * jobs under fetchLock.
 */
package app.blocklist.view

import app.extractor.resolve.Extractor
import app.extractor.resolve.SiteResolver
import com.telrania.idm.extractor.sites.Ne
import java.util.Collections
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

/**
 * Runs site siteResolver for intercepted URLs, each URL at most once for the lifetime of this
 * object.
 */
class InterceptManager(
        private val siteResolver: SiteResolver,
        private val callbacks: BrowserListener,
        private val scope: CoroutineScope,
        private val context: CoroutineContext ) {

    val jobs = mutableListOf<Job>()
    val urlLock = Any()
    val fetchLock = Any()
    val visitedUrls = mutableListOf<String>()

    /**
     * Always returns "". initialize runs in a coroutine on scope, then collection runs in a child
     * coroutine launched with context, and each emitted item is posted through another launch on
     * scope. Exceptions thrown during collection are printed and swallowed.
     */
    private fun fetchByExtractor(extractor: Extractor, mediaUrl: String, pageUrl: String) : String {
        synchronized(fetchLock) {
            jobs.add(scope.launch {
                extractor.initialize(mediaUrl, pageUrl, null, null, -1, null, null)
                launch(context) {
                    try {
                        extractor.extractFullAsync().collect {
                            // Once the collecting coroutine is cancelled, any further items are
                            // dropped.
                            if (isActive) {
                                scope.launch{
                                    callbacks.showMediaLinks(Collections.singletonList(it))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
        return ""
    }

    fun intercept(url: String, pageUrl: String, isNavigation: Boolean) {
        synchronized(urlLock) {
            // The check and the add share one lock, so two concurrent calls with the same URL
            // cannot both go on.
            if (visitedUrls.contains(url)) return
            visitedUrls.add(url)
        }
        // Alternate patterns are tried before aliases, each as a regex found anywhere in the URL.
        // Alternates receive url twice, while aliases receive pageUrl as the second argument.
        if (!isNavigation) {
            val options = siteResolver.labels
            // This takes the first key, in map iteration order, whose regex is found anywhere in
            // the URL. Patterns are compiled again on every call.
            val alternate = options.alternates.keys.find {
                Pattern.compile(it).matcher(url).find()
            }?.let { options.alternates[it] }
            if (null != alternate) {
                val extractor = alternate.let(siteResolver::createExtractor)
                fetchByExtractor(extractor, url, url)
                return
            }
            val alias = options.aliases.keys.find {
                Pattern.compile(it).matcher(url).find()
            }?.let { options.aliases[it] }
            if (null != alias) {
                val extractor = alias.let(siteResolver::createExtractor)
                fetchByExtractor(extractor, url, pageUrl)
            }
        } else {
            val extractor = siteResolver.findExtractor(url)
            // An extractor of type Ne is not run.
            if (extractor !is Ne) fetchByExtractor(extractor, url, url)
        }
    }
}
