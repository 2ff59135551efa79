package app.download.util

object DebugLog {
    // Joins the arguments with spaces; the result is not output anywhere.
    fun log(vararg args: Any) {
        var s = ""
        for (i in args.indices) {
            s += if (i == 0) args[i] else " " + args[i]
        }
    }
}
