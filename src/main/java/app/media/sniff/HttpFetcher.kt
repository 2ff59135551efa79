/*
 * Wraps an OkHttpClient in suspend functions that build a request, enqueue it and resume the
 * coroutine from a response callback. Text requests go through executeText and
 * TextResponseCallback and end in a body string or an empty string. fetchRange goes through
 * MediaResponseCallback and ends in a page body, a HeaderData or null. fetchResource goes through
 * SniffResponseCallback and ends in a HeaderData. Each suspending call registers a canceller
 * before enqueueing, so cancelling the coroutine cancels the network call, and an empty URL
 * returns early without any request.
 */
package app.media.sniff

import app.extractor.model.HeaderData
import com.google.gson.Gson
import java.util.Objects
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpFetcher(val client: OkHttpClient) {
    /**
     * Adds the User-Agent and Cookie headers to the passed builder itself, so reusing one builder
     * adds them again. Transport failures and non-success statuses resume with an empty string
     * instead of throwing.
     */
    suspend fun executeText(
        builder: Request.Builder,
        userAgent: String?,
        cookie: String?
    ) = suspendCancellableCoroutine<String> { emitter ->
        if (userAgent != null)
            builder.addHeader("User-Agent", userAgent)
        if (cookie != null)
            builder.addHeader("Cookie", cookie)
        val call = client.newCall(builder.build())
        // Registered before enqueue so that a cancellation arriving at any point also cancels the
        // OkHttp call.
        emitter.invokeOnCancellation(FetchCanceller(call))
        call.enqueue(TextResponseCallback(emitter))
    }

    suspend fun fetchText(
        url: String,
        userAgent: String? = null,
        cookie: String? = null,
        headers: Map<String, String>? = null
    ): String {
        if (url.isEmpty()) return ""
        val builder = Request.Builder()
        builder.url(url)
        builder.method("GET", null)
        headers?.forEach { entry -> builder.addHeader(entry.key, entry.value) }
        return executeText(builder, userAgent, cookie)
    }

    suspend fun fetchRange(
        url: String,
        userAgent: String?,
        cookie: String?
    ): Any? {
        if (url.isEmpty()) return null
        val builder = Request.Builder()
        builder.url(url)
        builder.method("GET", null)
        if (userAgent != null) builder.addHeader("User-Agent", userAgent)
        if (cookie != null) builder.addHeader("Cookie", cookie)
        // Asks for the whole resource from byte zero. A server that honours this can reply 206
        // with a Content-Range, whose total the callback reads when Content-Length is absent.
        builder.addHeader("Range", "bytes=0-")

        return suspendCancellableCoroutine<Any?> { emitter ->
            val call = client.newCall(builder.build())
            emitter.invokeOnCancellation(RangeCanceller(call))
            call.enqueue(
                MediaResponseCallback(
                    emitter,
                    this,
                    builder,
                    url,
                    userAgent
                )
            )
        }
    }

    suspend fun fetchResource(
        url: String,
        userAgent: String? = null,
        cookie: String? = null,
        headers: Map<String, String>? = null,
        method: String = "HEAD",
        referer: String? = null,
        sniff: Boolean = false
    ): HeaderData? {
        if (url.isEmpty()) return null
        // The headers map is not sent as request headers here: its entries become fields of a form
        // body that is attached to the request with the given method.
        var builberBody: FormBody? = null
        if (headers != null) {
            val form = FormBody.Builder()
            headers.forEach { entry ->
                Objects.requireNonNull(entry.key, "name == null")
                Objects.requireNonNull(entry.value, "value == null")
                form.add(entry.key, entry.value)
            }
            builberBody = form.build()
        }

        val builder = Request.Builder()
        builder.url(url)
        builder.method(method, builberBody)
        if (userAgent != null) builder.addHeader("User-Agent", userAgent)
        if (cookie != null) builder.addHeader("Cookie", cookie)
        // A referer containing the marker "__IDM_FEMBED__" is left off the request.
        if (referer != null && !referer.contains("__IDM_FEMBED__"))
            builder.addHeader("Referer", referer)
        return suspendCancellableCoroutine { emitter ->
            val call = client.newCall(builder.build())
            emitter.invokeOnCancellation(CallCanceller(call))
            call.enqueue(
                SniffResponseCallback(
                    emitter,
                    this,
                    builder,
                    url,
                    userAgent,
                    sniff
                )
            )
        }
    }

    suspend fun post(
        url: String,
        body: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        userAgent: String? = null,
        cookie: String? = null,
        type: Int = 1
    ): String {
        if (url.isEmpty()) return ""
        var builderBody: RequestBody? = null
        // Type 1 sends the map as a URL-encoded form (an empty form when body is null), type 2
        // sends it as a JSON object serialized by Gson, and any other type sends no body. Example:
        // {"a":"1"} goes out as a=1 for type 1 and as {"a":"1"} for type 2.
        when (type) {
            1 -> {
                val form = FormBody.Builder()
                    body?.forEach { entry ->
                    Objects.requireNonNull(entry.key, "name == null")
                    Objects.requireNonNull(entry.value, "value == null")
                    form.add(entry.key, entry.value)
                }
                builderBody = form.build()
            }
            2 -> {
                if (body != null)
                    builderBody = Gson().toJson(body).toString()
                        .toRequestBody("application/json".toMediaTypeOrNull())
            }
            else -> {}
        }
        val builder = Request.Builder()
        builder.url(url)
        builder.method("POST", builderBody)
        headers?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }
        return executeText(builder, userAgent, cookie)
    }
}
