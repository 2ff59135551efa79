package app.download.util

object DebugLog {
    // Joins the arguments with spaces; the result is not output anywhere.
    fun log(vararg args: Any) {
        var s = ""
        for (i in args.indices) {
            s = StringBuilder(s).append(if (i == 0) args[i] else StringBuilder(" ").append(args[i]).toString()).toString()
        }
    }
}
