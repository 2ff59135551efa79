/*
 * Bridges Java's CookieManager and OkHttp's CookieJar onto Android's WebView cookie store, so HTTP
 * calls and WebViews share cookies. put writes Set-Cookie values into the WebView manager and get
 * reads them back as a single Cookie header. saveFromResponse and loadForRequest convert OkHttp
 * cookies to and from those header maps and swallow any failure. If the WebView manager cannot be
 * obtained, put ignores input and get throws.
 */
package app.download.util

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.URI
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class WebViewCookieManager
@JvmOverloads
constructor(
	store: CookieStore? = null,
	policy: CookiePolicy? = null
) : CookieManager(null, null), CookieJar
{
	companion object
	{
		val TAG = WebViewCookieManager::class.java.simpleName
	}

	@JvmField
	var webViewCookieManager: android.webkit.CookieManager? = null

	// Always throws, since storage goes through the WebView manager rather than a CookieStore.
	override fun getCookieStore(): CookieStore
	{
		throw UnsupportedOperationException()
	}

	init
	{
		try
		{
			// If getInstance throws, the field stays null, so put becomes a no-op and get throws
			// IllegalArgumentException.
			webViewCookieManager = android.webkit.CookieManager.getInstance()
		}
		catch (e: Exception)
		{
			e.printStackTrace()
		}
	}

	override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?)
	{
		if (uri != null && responseHeaders != null && webViewCookieManager != null)
		{
			val urlString = uri.toString()
			for (k in responseHeaders.keys)
			{
				// Header names match case-insensitively, and each value is handed to setCookie
				// unchanged with the full URI string.
				if (k.equals("Set-Cookie2", ignoreCase = true) || k.equals("Set-Cookie", ignoreCase = true))
				{
					for (v in responseHeaders[k]!!)
					{
						val cookieManager = webViewCookieManager
						cookieManager?.setCookie(urlString, v)
					}
				}
			}
		}
	}

	override fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): kotlin.collections.Map<String, List<String>>
	{
		// loadForRequest catches this exception and returns an empty list.
		if (uri == null || requestHeaders == null || webViewCookieManager == null)
		{
			throw IllegalArgumentException("Argument is null")
		}
		val urlString = uri.toString()
		val cookieManager = webViewCookieManager
		val cookies = cookieManager?.getCookie(urlString)
		// For example, a WebView string "a=1; b=2" becomes {Cookie: ["a=1; b=2"]}, while no
		// cookies gives an empty map.
		val stringKeyMap = HashMap<String, List<String>>(1)
		if (cookies != null)
		{
			val cookieHeader = Collections.singletonList(cookies)
			stringKeyMap["Cookie"] = cookieHeader
		}
		return stringKeyMap
	}

	override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>)
	{
		// Each Cookie's toString becomes one Set-Cookie value; exceptions from put are discarded.
		val headerMap = HashMap<String, List<String>>()
		val cookiesList = ArrayList<String>()
		for (cookie in cookies)
		{
			cookiesList.add(cookie.toString())
		}
		headerMap["Set-Cookie"] = cookiesList
		try
		{
			put(url.toUri(), headerMap)
		}
		catch (e: Exception)
		{
		}
	}

	override fun loadForRequest(url: HttpUrl): List<Cookie>
	{
		val cookies = ArrayList<Cookie>()
		try
		{
			val headers = get(url.toUri(), HashMap())
			for (values in headers.values)
			{
				for (value in values)
				{
					// Splitting "a=1; b=2" gives "a=1" and " b=2", and each piece is parsed
					// against the request URL.
					val pieces = value.split(";".toRegex()).dropLastWhile { it.isEmpty() }
						.toTypedArray()
					for (piece in pieces)
					{
						val cookie = Cookie.parse(url, piece)
						// Pieces that Cookie.parse rejects are skipped; any exception returns the cookies
						// parsed so far.
						if (cookie != null)
						{
							cookies.add(cookie)
						}
					}
				}
			}
		}
		catch (e: Exception)
		{
		}
		return cookies
	}

}
