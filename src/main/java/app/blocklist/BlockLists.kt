/*
 * Fixed host and file-extension lists grouped by category. Hosts are bare domains with no scheme
 * or path, and facebook.com sits in both the video and adult groups.
 */
package app.blocklist

object BlockLists {

    val videoHosts = arrayOf(
        "dailymotion.com", "beeg.com", "vimeo.com",
        "facebook.com")

    val adultHosts = arrayOf(
        "pornhub.com", "xvideos.com",
        "xhamster.com", "xnxx.com", "redtube.com", "youporn.com",
        "porntube.com", "facebook.com")

    /**
     * Empty array, typed so it can stand where a host array is expected.
     */
    val noHosts = arrayOf<String>()

    val allHosts = arrayOf(
        // VIDEO
        "youtube.com", "dailymotion.com", "vimeo.com",
        "facebook.com",

        // ADULT
        "pornhub.com", "xvideos.com", "xhamster.com",
        "xnxx.com", "redtube.com", "youporn.com", "porntube.com")

    /**
     * Extensions carry no leading dot.
     */
    val staticExtensions = arrayOf(
        "js", "css",
        "jpg", "jpeg", "png", "gif", "webp", "ico", "svg")

}
