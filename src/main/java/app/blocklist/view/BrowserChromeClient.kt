/*
 * Forwards page events from a WebView (popup requests, load progress, favicon and title) to a
 * BrowserListener that is held in a nullable field, and skips each event while that field is null.
 * When a page reports full progress and its host contains an entry of BlockLists.adultHosts, it
 * picks a JavaScript snippet by matching a substring of the host. It loads that snippet as a
 * javascript: URL into the same WebView. The snippets report the video addresses they find by
 * calling a page-global JSInterface object's urlWithQuality, onlyUrl and clearPrevious.
 */
package app.blocklist.view

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.blocklist.BlockLists
import app.download.BrowserHistoryItem

/**
 * An implementation of the [WebChromeClient] class which reacts to navigation events
 * and informs the browser of what navigation has occurred.
 *
 */
class BrowserChromeClient
/**
 * Creates a [WebChromeClient] that communicates with the browser.
 *
 * @param browser the [BrowserListener] reference.
 */(browser: BrowserListener, interceptor: InterceptManager) : WebChromeClient() {
    // The init block sets this once from the constructor argument. Because it is a var it can
    // later be set to null, which is why every callback checks it before use.
    var browser: BrowserListener? = null

    init {
        this.browser = browser
    }

    /**
     * Returns a blank bitmap when no default video poster is available.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        // When the platform supplies no poster, this returns a new 50x50 ARGB_8888 bitmap, whose
        // pixels start fully transparent, so callers never receive null.
        return if(super.getDefaultVideoPoster() == null) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
        } else {
            // The superclass is called a second time here, so whatever it returns on this call is
            // what gets returned.
            super.getDefaultVideoPoster()
        }
    }

    // Returning true tells WebView that the app takes over the new window. If there is no user
    // gesture or no message, nothing is forwarded and the message is never dispatched, so no popup
    // appears.
    override fun onCreateWindow(view: WebView?, dialog: Boolean,
                                userGesture: Boolean, resultMessage: Message?): Boolean {
        // Only popups opened by a user gesture are passed on.
        if (null != browser && null != resultMessage && userGesture) {
            browser?.openWindow(resultMessage)
        }
        return true
    }

    override fun onProgressChanged(currentView: WebView?, newProgress: Int) {
        super.onProgressChanged(currentView, newProgress)

        if (null != browser) {
            browser?.showProgress(newProgress)
        }


        // Scripts are injected only once loading reaches 100 and the view has a URL to parse.
        if (newProgress == 100 && currentView?.url != null) {
            var site = Uri.parse(currentView.url)
            // If no branch below matches, pageScript stays as this bare prefix and that prefix is
            // still loaded.
            var pageScript = "javascript:"
            if (site != null) {
                var listed = BlockLists.adultHosts.any {site.host?.contains(it) == true}
                if (listed && site.host != null) {

                    // Branches are checked in order and the first host substring that matches
                    // wins.
                    when {
                        site.host!!.contains("vimeo.com") -> {
                            // Takes the numeric id from the page URL and requests that video's
                            // player config JSON. It then reports each progressive entry's quality
                            // and url.
                            pageScript = "javascript:function fn(){var href=window.location.href;var rx=/vimeo.com\\/(\\d+)/g;var mat=rx.exec(href);if(mat){var meta_url='https://player.vimeo.com/video/'+mat[1]+'/config';var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var d=JSON.parse(xhr.responseText);var p=d.request.files.progressive;if(p){for(var i=0;i<p.length;i++){JSInterface.urlWithQuality(p[i].quality,p[i].url);}}}};xhr.open('GET',meta_url,true);xhr.send();}};fn();"
                        }
                        site.host!!.contains("facebook.com") -> {
                            // Reads HD and SD sources from the page HTML, preferring the
                            // no-ratelimit fields. If neither is found, it rewrites the onClick of
                            // inline video elements so that a tap clears earlier links and reports
                            // that element's src.
                            pageScript = "javascript:function mf(){var bd=document.body.innerHTML;var rx_hnrl=/hd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_snrl=/sd_src_no_ratelimit:\\\"(.*?)\\\",/;var rx_hd=/hd_src:\\\"(.*?)\\\",/;var rx_sd=/sd_src:\\\"(.*?)\\\",/;var hmt=rx_hnrl.exec(bd);if(!hmt){hmt=rx_hd.exec(bd);}if(hmt){JSInterface.urlWithQuality('HD',hmt[1]);}var smt=rx_snrl.exec(bd);if(!smt){smt=rx_sd.exec(bd);}if(smt){JSInterface.urlWithQuality('SD',smt[1]);}if(!hmt&&!smt){var el=document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length;i++){var sigil=el[i].dataset.sigil;if(sigil.indexOf('inlineVideo')>-1){var jsonData=JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick','JSInterface.clearPrevious();JSInterface.onlyUrl(\\\"'+jsonData['src']+'\\\");');}}}};mf();"
                        }
                        site.host!!.contains("pornhub.com") -> {
                            // Looks up the flashvars object named in the page and reports its mp4
                            // media definitions, with "p" appended to each quality.
                            pageScript = "javascript:function fn(){var bd=document.body.innerHTML;var rx=/var\\s*(flashvars_\\d+)/;var mt=rx.exec(bd);if(mt){var fv=window[mt[1]];if(fv&&fv.mediaDefinitions){var arr=fv.mediaDefinitions;for(var i=0;i<arr.length;i++){if(arr[i].format=='mp4')JSInterface.urlWithQuality(arr[i].quality+'p',arr[i].videoUrl);}}}};fn();"
                        }
                        site.host!!.contains("xvideos.com") || site.host!!.contains("xnxx.com") -> {
                            pageScript = "javascript:function fn(){var bd=document.body.innerHTML;var lrx=/setVideoUrlLow\\(\\'(.+?)\\'\\);/;var hrx=/setVideoUrlHigh\\(\\'(.+?)\\'\\);/;var lmt=lrx.exec(bd);if(lmt){JSInterface.urlWithQuality('Low quality',''+lmt[1]);}var hqmt=hrx.exec(bd);if(hqmt){JSInterface.urlWithQuality('High quality',''+hqmt[1]);}};fn();"
                        }
                        site.host!!.contains("xhamster.com") -> {
                            // Clears earlier links, then reports every source except the one keyed
                            // 'download'.
                            pageScript = "javascript:function fn(){if(window.initials&&window.initials.videoModel.sources){JSInterface.clearPrevious();var sr=window.initials.videoModel.sources;for(var k in sr){if(k!='download'){var v=sr[k];for(var kk in v){JSInterface.urlWithQuality(kk,v[kk]);}}}}};fn();"
                        }
                        site.host!!.contains("redtube.com") -> {
                            pageScript = "javascript:function fn(){if(page_params.video_player_setup){for(var randvar in page_params.video_player_setup){var df=page_params.video_player_setup[randvar].playervars.mediaDefinitions;if(df){for(var i=0;i<df.length;i++){JSInterface.urlWithQuality(df[i].quality+'p',df[i].videoUrl);}}}}};fn();"
                        }
                        site.host!!.contains("youporn.com") -> {
                            pageScript = "javascript:function fn(){if(page_params.videoPlayer.mediaDefinition){var md=page_params.videoPlayer.mediaDefinition;for(var i=0;i<md.length;i++){if(md[i].quality&&md[i].videoUrl){JSInterface.urlWithQuality(md[i].quality+'p',md[i].videoUrl);}}}};fn();"
                        }
                        site.host!!.contains("porntube.com") -> {
                            // Decodes a base64 page state to get the video's encodings, joins
                            // their heights with '+', and requests tokens for them. It then
                            // reports each quality that comes back as successful.
                            pageScript = "javascript:function ffn(){if(window.INITIALSTATE){var jo=JSON.parse(unescape(decodeURI(atob(window.INITIALSTATE))));if(jo.page.video.encodings){var ed=jo.page.video.encodings;var mid=jo.page.video.mediaId;var edstr='';for(var ij=0;ij<ed.length;ij++){if(ij!=0){edstr+='+';}edstr+=(''+ed[ij].height);}if(mid&&edstr){var meta_url='https://tkn.porntube.com/'+mid+'/desktop/'+edstr;var xhr=new XMLHttpRequest();xhr.onreadystatechange=function(){if(xhr.readyState===XMLHttpRequest.DONE&&xhr.status===200){var rd=JSON.parse(xhr.responseText);for(var q in rd){if(rd[q].status==='success'){JSInterface.urlWithQuality(q+'p',rd[q].token);}}}};xhr.open('GET',meta_url,true);xhr.send();}}}};ffn();"
                        }
                    }
                    // A javascript: URL runs in the document that is currently loaded, so the
                    // script sees that page's globals.
                    currentView.loadUrl(pageScript)
                }
            }
        }
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        if (null != browser) {
            this.browser?.showFavicon(icon)
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // A history entry and the title are sent only when the view has a URL; a null title
        // becomes "".
        if (null != browser && null != view?.url) {
            this.browser?.onPageVisited(BrowserHistoryItem(url = view.url ?: "", title = title ?: ""))
            this.browser?.showTitle(title?:"")
        }
        // The superclass is called after the listener has been told.
        super.onReceivedTitle(view, title)
    }
}
