package app.download.util

/**
 * Formats an Int through formatSpeedLimit instead of the base toString.
 */
class SpeedFormatter : ValueFormatter() {

    override fun format(value: Int): String {
        return formatSpeedLimit(value)
    }
}
