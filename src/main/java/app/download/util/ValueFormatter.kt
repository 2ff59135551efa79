package app.download.util

/**
 * Base formatter that renders an Int with toString; subclasses override format.
 */
open class ValueFormatter {

    open fun format(value: Int): String {
        return value.toString()
    }
}
