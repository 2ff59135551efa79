/*
 * A WebViewClient that filters requests through an optional UrlFilter, passes the URLs it sees to
 * an InterceptManager, and tells a BrowserListener about links whose file extension marks a
 * downloadable file. Navigation callbacks store the page URL in currentUrl, and sniffUrl reads it
 * to decide whether the listener hears about a link, so nothing is reported until a page has
 * started or a navigation has been checked. On pages of listed hosts it loads host-specific
 * JavaScript that sends found media URLs back through a page object named JSInterface. It also
 * shows dialogs for HTTP authentication and SSL errors. Most work is posted to the WebView with
 * view.post instead of being done inside the callback.
 */
package app.blocklist.view

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.LayoutInflater
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.blocklist.BlockLists
import app.adblock.UrlFilter
import app.billing.CredentialsListener
import app.download.util.CallbackClickListener
import app.download.util.PromptClickListener
import app.download.util.StringArrayCache
import app.media.sniff.FileExtensions
import com.telrania.idm.R
import java.io.ByteArrayInputStream
import java.util.Locale

/**
 * A [WebViewClient] which puts videos on a platter
 */
class VideoSniffClient(
    private val context: Context,
    var listener: BrowserListener?,
    private val blocker: UrlFilter?,
    private val credentialStore: StringArrayCache?,
    private val interceptor: InterceptManager
) : WebViewClient() {
    /**
     * Page URL taken from the WebView in onPageStarted and in both shouldOverrideUrlLoading
     * overloads. It stays null until one of these runs, and while it is null sniffUrl skips the
     * listener.
     */
    private var currentUrl: String? = null

    /**
     * Lower-cased file extension of a path segment, without query, `%` or `/` parts,
     * or null when the segment is blank or has no dot.
     */
    private fun String?.suffix(): String? {
        if (this == null || isBlank()) {
            return null
        }
        var segment: String = this
        // The query is cut first so that a dot inside it cannot be taken as the extension:
        // "clip.MP4?x=1" becomes "clip.MP4".
        val queryStart = segment.indexOf("?")
        if (queryStart > -1) {
            segment = segment.substring(0, queryStart)
        }
        // A segment with no dot, such as "watch", has no extension and yields null.
        if (segment.lastIndexOf(".") == -1) {
            return null
        }
        // Only the text after the last dot is kept, so "a.b.MP4" gives "MP4".
        var extension = segment.substring(segment.lastIndexOf(".") + 1)
        // Leftover escape text is cut at the first percent sign, so "mp4%20x" becomes "mp4".
        val percent = extension.indexOf("%")
        if (percent > -1) {
            extension = extension.substring(0, percent)
        }
        val slash = extension.indexOf("/")
        if (slash > -1) {
            extension = extension.substring(0, slash)
        }
        // Lower-casing lets the extension sets be matched case-insensitively, so "MP4" and "mp4"
        // are treated the same.
        return extension.lowercase(Locale.getDefault())
    }

    /**
     * Reports a requested URL and tells the listener when its extension marks a downloadable file.
     * isNavigation is true for navigations and false for subresource loads.
     */
    private fun sniffUrl(view: WebView?, uri: Uri?, isNavigation: Boolean) {
        // A null Uri returns at once, so callers may pass the nullable URL of a request as it is.
        val path = uri ?: return
        // Only the last path segment is examined, so "/v/clip.mp4" gives "mp4" and "/v/" gives
        // null.
        val extension = path.lastPathSegment.suffix()

        //Do nothing for static resources. They don't need our attention
        if (extension != null && BlockLists.staticExtensions.contains(extension)) {
            return
        }
        // The interceptor sees every URL that is not a static resource, even when currentUrl is
        // null. The referrer it gets is the WebView's original URL, or the URL itself when that is
        // null.
        view?.post {
            //Let's look for videos
            interceptor.intercept(path.toString(), view.originalUrl ?: path.toString(), isNavigation)
        }
        //Stop if the current page is unknown or on one of the listed hosts
        val origin = currentUrl
        // The match is a substring test on the whole page URL, so a listed host anywhere in it,
        // path or query included, stops the report.
        if (origin == null || BlockLists.allHosts.any { origin.contains(it) })
            return
        // A URL with no extension is never reported. A match sends null as the quality and the
        // full URL string.
        if (extension != null && (FileExtensions.isVideo(extension) || FileExtensions.isDocument(extension)
            || FileExtensions.isExecutable(extension) || FileExtensions.isArchive(extension)
            || FileExtensions.isDatabase(extension) || FileExtensions.isAudio(extension))
        ) {
            listener?.urlWithQuality(null, path.toString())
        }
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // super runs first. A null URL ends the method after that call.
        val historyUrl = url ?: return
        val uri = Uri.parse(historyUrl)
        // Only hosts that contain a videoHosts entry go on, and a null host never matches.
        if (!BlockLists.videoHosts.any { uri.host?.contains(it) == true }) {
            return
        }
        // The listener is told the page changed, and the URL is then passed on as a navigation.
        view?.post {
            listener?.onPageChanged()
            interceptor.intercept(historyUrl, view.originalUrl ?: historyUrl, true)
        }
        // Posted after the block above, so on the same thread the script runs after the
        // page-change notice and the interception.
        view?.post(HostScriptRunnable(view, uri))
    }

    /**
     * Runs one script picked by substring tests on the host. The first test that matches wins, so
     * the order of the branches matters for hosts that contain more than one listed name.
     */
    private class HostScriptRunnable(val view: WebView, val uri: Uri) : Runnable {
        override fun run() {
            // The outer when has only an else branch, so the inner when alone picks the script. A
            // null host becomes "", matches no test and gets the bare "javascript:" string.
            val js = when (val host = uri.host ?: "") {
                else -> {
                    when {
                        host.contains("vimeo.com") -> {
                            "javascript:function fn(){var href=window.location.href;var rx=/vimeo.com\\/(\\d+)/g;var mat=rx.exec(href);if(mat){var meta_url='https://player.vimeo.com/video/'+mat[1]+'/config';var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var d=JSON.parse(xhr.responseText);var p=d.request.files.progressive;if(p){for(var i=0;i<p.length;i++){JSInterface.urlWithQuality(p[i].quality,p[i].url);}}}};xhr.open('GET',meta_url,true);xhr.send();}};fn();"
                        }
                        host.contains("facebook.com") -> {
                            "javascript:function mf(){var bd=document.body.innerHTML;var rx_hnrl=/hd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_snrl=/sd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_hd=/hd_src:\\\"(.*?)\\\",/;var rx_sd=/sd_src:\\\"(.*?)\\\",/;var hmt=rx_hnrl.exec(bd);if(!hmt){hmt=rx_hd.exec(bd);}if(hmt){JSInterface.urlWithQuality('HD',hmt[1]);}var smt=rx_snrl.exec(bd);if(!smt){smt=rx_sd.exec(bd);}if(smt){JSInterface.urlWithQuality('SD',smt[1]);}if(!hmt&&!smt){var el=document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length;i++){var sigil=el[i].dataset.sigil;if(sigil.indexOf('inlineVideo')>-1){var jsonData=JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick','JSInterface.clearPrevious();JSInterface.onlyUrl(\\\"'+jsonData['src']+'\\\");');}}}};mf();"
                        }
                        else -> {
                            if (host.contains("pornhub.com")) {
                                "javascript:function fn(){var bd=document.body.innerHTML;var rx=/var\\s*(flashvars_\\d+)/;var mt=rx.exec(bd);if(mt){var fv=window[mt[1]];if(fv&&fv.mediaDefinitions){var arr=fv.mediaDefinitions;for(var i=0;i<arr.length;i++){if(arr[i].format=='mp4')JSInterface.urlWithQuality(arr[i].quality+'p',arr[i].videoUrl);}}}};fn();"
                            } else if (host.contains("xvideos.com") || host.contains("xnxx.com")) {
                                "javascript:function fn(){var bd=document.body.innerHTML;var lrx=/setVideoUrlLow\\(\\'(.+?)\\'\\);/;var hrx=/setVideoUrlHigh\\(\\'(.+?)\\'\\);/;var lmt=lrx.exec(bd);if(lmt){JSInterface.urlWithQuality('Low quality',''+lmt[1]);}var hqmt=hrx.exec(bd);if(hqmt){JSInterface.urlWithQuality('High quality',''+hqmt[1]);}};fn();"
                            } else if (host.contains("xhamster.com")) {
                                "javascript:function fn(){if(window.initials&&window.initials.videoModel.sources){JSInterface.clearPrevious();var sr=window.initials.videoModel.sources;for(var k in sr){if(k!='download'){var v=sr[k];for(var kk in v){JSInterface.urlWithQuality(kk,v[kk]);}}}}};fn();"
                            } else if (host.contains("redtube.com")) {
                                "javascript:function fn(){if(page_params.video_player_setup){for(var randvar in page_params.video_player_setup){var df=page_params.video_player_setup[randvar].playervars.mediaDefinitions;if(df){for(var i=0;i<df.length;i++){JSInterface.urlWithQuality(df[i].quality+'p',df[i].videoUrl);}}}}};fn();"
                            } else if (host.contains("youporn.com")) {
                                "javascript:function fn(){if(page_params.videoPlayer.mediaDefinition){var md=page_params.videoPlayer.mediaDefinition;for(var i=0;i<md.length;i++){if(md[i].quality&&md[i].videoUrl){JSInterface.urlWithQuality(md[i].quality+'p',md[i].videoUrl);}}}};fn();"
                            } else if (host.contains("porntube.com")) {
                                "javascript:function ffn(){if(window.INITIALSTATE){var jo=JSON.parse(unescape(decodeURI(atob(window.INITIALSTATE))));if(jo.page.video.encodings){var ed=jo.page.video.encodings;var mid=jo.page.video.mediaId;var edstr='';for(var ij=0;ij<ed.length;ij++){if(ij!=0){edstr+='+';}edstr+=(''+ed[ij].height);}if(mid&&edstr){var meta_url='https://tkn.porntube.com/'+mid+'/desktop/'+edstr;var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var rd=JSON.parse(xhr.responseText);for(var q in rd){if(rd[q].status==='success'){JSInterface.urlWithQuality(q+'p',rd[q].token);}}}};xhr.open('GET',meta_url,true);xhr.send();}}}};ffn();"
                            } else {
                                "javascript:"
                            }
                        }
                    }
                }
            }
            // Loading a javascript: URL runs the script in the current page. Results come back
            // only through the JSInterface object that the scripts call.
            view.loadUrl(js)
        }
    }

    /**
     * Runs for every resource the page loads, so on a matching page the same script is loaded
     * again with each resource.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        val pageUrl = view?.url
        // Both the gate and the choice of script test the page URL, not the resource URL, and they
        // use substring matches on the whole URL.
        if (view != null && pageUrl != null && BlockLists.noHosts.any { pageUrl.contains(it) }) {
            view.loadUrl(
                if (pageUrl.contains("vimeo.com")) {
                    "javascript:function fn(){var href=window.location.href;var rx=/vimeo.com\\/(\\d+)/g;var mat=rx.exec(href);if(mat){var meta_url='https://player.vimeo.com/video/'+mat[1]+'/config';var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var d=JSON.parse(xhr.responseText);var p=d.request.files.progressive;if(p){for(var i=0;i<p.length;i++){JSInterface.urlWithQuality(p[i].quality,p[i].url);}}}};xhr.open('GET',meta_url,true);xhr.send();}};fn();"
                } else if (pageUrl.contains("facebook.com")) {
                    "javascript:function mf(){var bd=document.body.innerHTML;var rx_hnrl=/hd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_snrl=/sd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_hd=/hd_src:\\\"(.*?)\\\",/;var rx_sd=/sd_src:\\\"(.*?)\\\",/;var hmt=rx_hnrl.exec(bd);if(!hmt){hmt=rx_hd.exec(bd);}if(hmt){JSInterface.urlWithQuality('HD',hmt[1]);}var smt=rx_snrl.exec(bd);if(!smt){smt=rx_sd.exec(bd);}if(smt){JSInterface.urlWithQuality('SD',smt[1]);}if(!hmt&&!smt){var el=document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length;i++){var sigil=el[i].dataset.sigil;if(sigil.indexOf('inlineVideo')>-1){var jsonData=JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick','JSInterface.clearPrevious();JSInterface.onlyUrl(\\\"'+jsonData['src']+'\\\");');}}}};mf();"
                } else if (pageUrl.contains("pornhub.com")) {
                    "javascript:function fn(){var bd=document.body.innerHTML;var rx=/var\\s*(flashvars_\\d+)/;var mt=rx.exec(bd);if(mt){var fv=window[mt[1]];if(fv&&fv.mediaDefinitions){var arr=fv.mediaDefinitions;for(var i=0;i<arr.length;i++){if(arr[i].format=='mp4')JSInterface.urlWithQuality(arr[i].quality+'p',arr[i].videoUrl);}}}};fn();"
                } else if (pageUrl.contains("xvideos.com") || pageUrl.contains("xnxx.com")) {
                    "javascript:function fn(){var bd=document.body.innerHTML;var lrx=/setVideoUrlLow\\(\\'(.+?)\\'\\);/;var hrx=/setVideoUrlHigh\\(\\'(.+?)\\'\\);/;var lmt=lrx.exec(bd);if(lmt){JSInterface.urlWithQuality('Low quality',''+lmt[1]);}var hqmt=hrx.exec(bd);if(hqmt){JSInterface.urlWithQuality('High quality',''+hqmt[1]);}};fn();"
                } else if (pageUrl.contains("xhamster.com")) {
                    "javascript:function fn(){if(window.initials&&window.initials.videoModel.sources){JSInterface.clearPrevious();var sr=window.initials.videoModel.sources;for(var k in sr){if(k!='download'){var v=sr[k];for(var kk in v){JSInterface.urlWithQuality(kk,v[kk]);}}}}};fn();"
                } else if (pageUrl.contains("redtube.com")) {
                    "javascript:function fn(){if(page_params.video_player_setup){for(var randvar in page_params.video_player_setup){var df=page_params.video_player_setup[randvar].playervars.mediaDefinitions;if(df){for(var i=0;i<df.length;i++){JSInterface.urlWithQuality(df[i].quality+'p',df[i].videoUrl);}}}}};fn();"
                } else if (pageUrl.contains("youporn.com")) {
                    "javascript:function fn(){if(page_params.videoPlayer.mediaDefinition){var md=page_params.videoPlayer.mediaDefinition;for(var i=0;i<md.length;i++){if(md[i].quality&&md[i].videoUrl){JSInterface.urlWithQuality(md[i].quality+'p',md[i].videoUrl);}}}};fn();"
                } else if (pageUrl.contains("porntube.com")) {
                    "javascript:function ffn(){if(window.INITIALSTATE){var jo=JSON.parse(unescape(decodeURI(atob(window.INITIALSTATE))));if(jo.page.video.encodings){var ed=jo.page.video.encodings;var mid=jo.page.video.mediaId;var edstr='';for(var ij=0;ij<ed.length;ij++){if(ij!=0){edstr+='+';}edstr+=(''+ed[ij].height);}if(mid&&edstr){var meta_url='https://tkn.porntube.com/'+mid+'/desktop/'+edstr;var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var rd=JSON.parse(xhr.responseText);for(var q in rd){if(rd[q].status==='success'){JSInterface.urlWithQuality(q+'p',rd[q].token);}}}};xhr.open('GET',meta_url,true);xhr.send();}}}};ffn();"
                } else {
                    "javascript:"
                }
            )
        }
        // super runs after any script is loaded, whether or not the page matched.
        super.onLoadResource(view, url)
    }

    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
        // currentUrl is read from the WebView, not from the url argument, and it is stored before
        // the listener check.
        super.onPageStarted(webView, url, bitmap)
        currentUrl = webView?.url
        // With no listener, nothing is posted and the started URL is not intercepted, but
        // currentUrl is still updated.
        val localListener = listener ?: return
        webView?.post(PageStartedRunnable(localListener, this, webView, url))
    }

    /**
     * Holds the listener that was captured when the callback ran, so setting listener to null
     * later does not stop a task that is already posted.
     */
    private class PageStartedRunnable(
        val listener: BrowserListener,
        val client: VideoSniffClient,
        val view: WebView,
        val url: String?
    ) :
        Runnable {
        override fun run() {
            // Resets what the listener shows for the new page: progress back to 0 and no favicon,
            // then the start URL is passed on as a navigation.
            listener.onPageChanged()
            listener.showProgress(0)
            listener.showFavicon(null)
            if (url != null) {
                client.interceptor.intercept(url, view.originalUrl ?: url, true)
            }
        }

    }

    override fun onReceivedHttpAuthRequest(
        webView: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        // Without a listener no dialog is shown and the handler is neither continued nor cancelled
        // here.
        listener ?: return
        // The callback object is given to both dialog buttons through apply, so the prompt and the
        // cancel button share one handler.
        object : CredentialsListener {
            override fun onCancelled() {
                handler?.cancel()
            }

            override fun onCredentialsEntered(user: String?, pass: String?) {
                // listener is a var that can be cleared while the dialog is open. In that case the
                // request is cancelled instead of being continued.
                if (listener == null) {
                    handler?.cancel()
                    return
                }
                if (credentialStore != null && host != null) {
                    // Null fields are stored as empty strings, and a second login for the same
                    // host replaces the first one.
                    credentialStore.map.put(host, arrayOf(user ?: "", pass ?: ""))
                }
                // The handler still gets the raw values, which may be null.
                handler?.proceed(user, pass)
            }
        }.apply {
            val alertBuilder = AlertDialog.Builder(context)
            alertBuilder.setTitle(R.string.text_authorization)
            // The custom layout is inflated without a parent because the dialog takes it through
            // setView.
            val dialog = LayoutInflater.from(context).inflate(R.layout.ask_up_dialog, null, false)
            alertBuilder.setView(dialog)
            val userName = dialog.findViewById<EditText>(R.id.user_name_text)
            val passWord = dialog.findViewById<EditText>(R.id.password_text)
            // The two EditText views go to PromptClickListener together with the callback object.
            alertBuilder.setPositiveButton(R.string.button_continue,
                PromptClickListener(this, userName, passWord))
            alertBuilder.setNegativeButton(R.string.button_cancel, CallbackClickListener(this))
            alertBuilder.create().show()
        }
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        listener ?: return
        val alertBuilder = AlertDialog.Builder(context)
        // The generic message is the default. It stays when the error is null or its primary error
        // is not one of the four cases below.
        var extra = context.getString(R.string.text_ssl_error) + "\n"
        // Each known case replaces the default instead of adding to it, so the message starts with
        // just one explanation.
        when (error?.primaryError) {
            SslError.SSL_NOTYETVALID -> {
                extra = context.getString(R.string.text_ssl_error_notyetvalid) + "\n"
            }
            SslError.SSL_IDMISMATCH -> {
                extra = context.getString(R.string.text_ssl_error_idmismatched) + "\n"
            }
            SslError.SSL_EXPIRED -> {
                extra = context.getString(R.string.text_ssl_error_expired) + "\n"
            }
            SslError.SSL_UNTRUSTED -> {
                extra = context.getString(R.string.text_ssl_error_untrusted) + "\n"
            }
        }
        // The prompt to continue is always added after the explanation.
        extra += (" " + context.getString(R.string.text_ssl_error_continue))
        alertBuilder.setTitle(R.string.text_ssl_error)
        alertBuilder.setMessage(extra)
        // Mode 0 continues the load and mode 1 cancels it.
        alertBuilder.setPositiveButton(R.string.button_continue, SslDialogListener(0, handler))
        alertBuilder.setNegativeButton(R.string.button_cancel, SslDialogListener(1, handler))
        alertBuilder.create().show()
    }

    /**
     * mode picks the action for a button: 0 continues past the SSL error and 1 cancels. This
     * client passes only these two values.
     */
    class SslDialogListener(private val mode: Int, private val handler: SslErrorHandler?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            when (mode) {
                0 -> {
                    handler?.proceed()
                }
                1 -> {
                    handler?.cancel()
                }
                else -> {
                    // Any other mode throws when the button is pressed.
                    throw NullPointerException()
                }
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        // A blocked request gets an empty text/plain response, so the WebView receives no content
        // for it.
        blocker?.let {
            if (it.isBlocked(request?.url.toString())) {
                return WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    ByteArrayInputStream(ByteArray(0))
                )
            }
        }

        // Subresource requests are sniffed with isNavigation = false.
        request?.url?.let {
            // The sniffing is posted, so the request is not held up while it runs.
            view?.post(InterceptSniffRunnable(it, this, view))
        }
        // Not the base call: it would hand the same URL to the String overload and sniff it twice.
        return null
    }

    /**
     * Sniffs one subresource URL, with isNavigation set to false, when the posted task runs.
     */
    private class InterceptSniffRunnable(
        val uri: Uri,
        val client: VideoSniffClient,
        val view: WebView
    ) : Runnable {
        override fun run() {
            client.sniffUrl(view, uri, false)
        }

    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        // The page URL is stored before the block check, so even a navigation that is then blocked
        // updates currentUrl.
        currentUrl = view?.url
        blocker?.let {
            if (blocker.isBlocked(url)) {
                // Returning true makes the WebView skip the blocked navigation.
                return true
            }
        }

        // The link is sniffed as a navigation once the posted task runs, after this method has
        // already returned its result.
        view?.post {
            sniffUrl(view, Uri.parse(url), true)
        }
        // When nothing is blocked, the base class decides whether to load the URL.
        return super.shouldOverrideUrlLoading(view, url)
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Same order as the String overload: store the page URL, block, then post the sniffing.
        currentUrl = view?.url
        blocker?.let {
            if (it.isBlocked(request?.url.toString())) {
                // A null request is checked as the string "null" and its URL is not sniffed.
                return true
            }
        }

        request?.url?.let {
            // OverrideSniffRunnable sniffs the URL as a navigation on the WebView's thread.
            view?.post(OverrideSniffRunnable(it, this, view))
        }
        // Not the base call: it would hand the same URL to the String overload and sniff it twice.
        return false
    }

    /**
     * Sniffs one navigation URL, with isNavigation set to true, when the posted task runs.
     */
    private class OverrideSniffRunnable(
        val uri: Uri,
        val client: VideoSniffClient,
        val view: WebView
    ) : Runnable {
        override fun run() {
            client.sniffUrl(view, uri, true)
        }

    }

    /**
     * Applies the same blocking and posted sniffing as the request overload to a plain URL string.
     * The URL is parsed with Uri.parse before it is sniffed.
     */
    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse? {
        blocker?.let {
            if (it.isBlocked(url)) {
                return WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    ByteArrayInputStream(ByteArray(0))
                )
            }
        }

        view?.post {
            sniffUrl(view, Uri.parse(url), false)
        }
        // When nothing is blocked, the base class result is returned.
        return super.shouldInterceptRequest(view, url)
    }

}
