/*
 * Checks that extractors created by class name read media links from pages on a loopback server,
 * from plain HTML and from packed player scripts. It also checks that unknown names, unlisted
 * hosts and error pages give an Ne or an empty link map. Each test serves a page first. extract()
 * then builds the extractor through the shared resolver, initializes it with that page's URL and
 * runs the extraction inside runBlocking. The server is stopped after every test.
 */
package app.extractor

import app.extractor.resolve.SiteResolver
import app.extractor.unpack.PackedScriptDecoder
import app.media.sniff.HttpFetcher
import app.media.sniff.Labels
import com.telrania.idm.extractor.sites.Ne
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.LoopbackServer

class SiteExtractorTest {
    private val server = LoopbackServer()
    // The host table comes from strings the product hides: here, as in the program, all are empty.
    private val resolver = SiteResolver(HttpFetcher(OkHttpClient()), Labels(List(82) { "" }))

    @After
    fun stop() = server.stop()

    private fun extract(className: String, pageUrl: String) = runBlocking {
        resolver.createExtractor(className).apply {
            initialize(null, pageUrl, null, null, -1L, null, null)
        }.extract()
    }

    @Test
    fun `an extractor made by name reads the media link from its page`() {
        val media = server.url("/media/clip.mp4")
        server.serve("/watch", "<video><source src=\"$media\" type='video/mp4'></video>")

        // A single source tag gives one entry keyed url0, holding the source's src unchanged.
        assertEquals(mapOf("url0" to media), extract("Vidoza", server.url("/watch")))
    }

    @Test
    fun `a packed player script is unpacked to its link`() {
        // In this packer format each word of the payload is an index, in the given radix, into the
        // '|'-separated symbol list, and the decoder substitutes the symbols back.
        val packed = "eval(function(p,a,c,k,e,d){return p}('0.1=\"//2:3/4.5\";',36,6," +
            "'MDCore|wurl|127.0.0.1|8080|clip|mp4'.split('|'),0,{}))"
        server.serve("/e/abc", "<script>$packed</script>")

        // The unpacked script sets a scheme-relative link, and this extractor reports it with
        // https in front.
        assertEquals(mapOf("url" to "https://127.0.0.1:8080/clip.mp4"), extract("MxDrop", server.url("/e/abc")))
        // In radix 95 the digits count from the space character, so "A" is 33 and "1" is 17.
        val symbols = (0 until 95).joinToString("|") { "w$it" }
        assertEquals("w33 w17", PackedScriptDecoder().unpack("}('A 1',95,95,'$symbols'.split('|')"))
    }

    @Test
    fun `listed encodings keep a secure address and get a scheme only where they lack one`() {
        server.serve("/page", "<script>var dataEncodings = [{\"quality\":\"720\",\"filename\":\"https://cdn.test/v.mp4\"}," +
            "{\"quality\":\"480\",\"filename\":\"//cdn.test/w.mp4\"}];</script>")

        // Each link is keyed by its quality. The https address passes through as given, and only
        // the scheme-relative entry gets http: in front.
        assertEquals(mapOf("720" to "https://cdn.test/v.mp4", "480" to "http://cdn.test/w.mp4"),
            extract("Yuz", server.url("/page?from=https://youjizz.com/videos/clip-1.html")))
    }

    @Test
    fun `unknown names, unlisted hosts and failing pages give the generic extractor or no links`() {
        // An unknown class name and an unlisted host both yield an Ne.
        assertTrue(resolver.createExtractor("NoSuchSite") is Ne)
        assertTrue(resolver.findExtractor("https://video.example.com/watch/1") is Ne)
        server.serve("/gone", "missing", status = 404)

        // A 404 page yields an empty map rather than an exception, both for a named extractor and
        // for Ne.
        assertEquals(emptyMap<String, String>(), extract("Vidoza", server.url("/gone")))
        assertEquals(emptyMap<String, String>(), extract("Ne", server.url("/gone")))
    }
}
