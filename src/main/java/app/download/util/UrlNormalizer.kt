package app.download.util

import android.util.Patterns
import android.webkit.URLUtil
import java.util.Locale
import java.util.regex.Pattern

object UrlNormalizer {

    /**
     * Group 1 is a scheme, a data/about/javascript prefix, or everything up to a user:pass@ part.
     * Group 2 is the rest.
     */
    private val schemePattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)")
    private const val queryPlaceholder = "%s"

    // Normalizes the input to a url, or composes a search url when it is not one.
    // Returns null when the input is not a url and searchFallback is false.
    fun toSearchOrUrl(input: String, searchEngine: String, searchFallback: Boolean = true): String? {
        var strVal: String? = input
        var hasSpace = false
        var st = 0
        var en = input.length - 1
        var notBlank = false
        // Trims characters at or below ' ' from both ends, as String.trim does.
        while (st <= en) {
            val index = if (notBlank) en else st
            val blank = input[index] <= ' '

            if (!notBlank) {
                if (!blank) {
                    notBlank = true // Now trimming from the end
                } else {
                    st++
                }
            } else {
                if (!blank) {
                    break
                }
                en--
            }
        }
        strVal = input.subSequence(st, en + 1).toString()
        val e = strVal.indexOf(' ')
        if (e != -1) {
            hasSpace = true
        }

        var urlMatcher = schemePattern.matcher(strVal)
        if (urlMatcher.matches()) {
            val scheme = urlMatcher.group(1)
            val lcScheme = scheme.lowercase(Locale.getDefault())
            // Only the scheme is lowercased, and the rest keeps its case.
            if (lcScheme != scheme) {
                strVal = lcScheme + urlMatcher.group(2)
            }
            // URL with scheme could also have invalid space
            if (hasSpace && Patterns.WEB_URL.matcher(strVal).matches()) {
                // Spaces are encoded only when the whole string still matches WEB_URL.
                strVal = strVal.replace(" ", "%20")
            }
        } else {
            // no scheme: if it has no space and matches a web url, guess the full url
            if (!hasSpace && Patterns.WEB_URL.matcher(strVal).matches()) {
                // guessUrl adds a scheme, so "example.com" becomes a full http url.
                strVal = URLUtil.guessUrl(strVal)
            } else {
                // nope: invalid url, use the string to form a search query url
                if (searchFallback) {
                    // Unknown engine names fall back to Google. URLUtil replaces the %s
                    // placeholder with the query.
                    val searchUrl = when (searchEngine) {
                        "Yahoo!" -> "https://search.yahoo.com/search?p=%s"
                        "Duckduckgo" -> "https://duckduckgo.com/?q=%s"
                        "Bing" -> "https://www.bing.com/search?q=%s"
                        else -> "https://www.google.com/m?q=%s"
                    }
                    strVal = URLUtil.composeSearchUrl(strVal, searchUrl, queryPlaceholder)
                } else {
                    strVal = null
                }
            }
        }
        return strVal
    }
}
