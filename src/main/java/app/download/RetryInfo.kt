/*
 * Holds retry settings and counters: a list of delays picked by retryIndex, plus a retry budget.
 * currentDelay reads the delay at the current index. Equality and hashing use only the four
 * constructor properties.
 */
package app.download

class RetryInfo(
    var startTime: Long = System.currentTimeMillis(),
    var retrySequence: List<Long>? = listOf(10_000L),
    var retryIndex: Int = 0,
    var retryCount: Int = 10
)
{
    var enabled: Boolean = false
    var delayMillis: Long = 0L
    var attemptCount: Int = 0
    var exhausted: Boolean = false
    var lastErrorCode: Int = -1
    /**
     * Keeps the retryCount given at construction, whatever later changes it gets.
     */
    val initialRetryCount = retryCount

    /**
     * The default sequence [10000] with index 0 gives 10000, while index 1 or a negative index
     * gives -1 and a null sequence throws.
     */
    fun currentDelay(): Long = retrySequence!!.run {
        when (retryIndex) {
            in 0 until size -> get(retryIndex)
            else -> -1L
        }
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true

        if (other !is RetryInfo) return false

        return startTime == other.startTime
                && retrySequence == other.retrySequence
                && retryIndex == other.retryIndex
                && retryCount == other.retryCount
    }

    override fun hashCode(): Int
    {
        var r = startTime.hashCode()
        r = r * 31 + (retrySequence?.hashCode() ?: 0)
        r = r * 31 + retryIndex
        r = r * 31 + retryCount

        return r
    }

    override fun toString(): String
    {
        return "RetryInfo(startTime=$startTime, retrySequence=$retrySequence, retryIndex=$retryIndex, retryCount=$retryCount)"
    }
}
