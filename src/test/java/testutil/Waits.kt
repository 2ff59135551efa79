/*
 * Lets Robolectric tests wait on background work. onWorker runs blocks one at a time, in order, on
 * a single shared thread and blocks for the result. waitFor drains the main looper and polls a
 * condition, and awaitValue uses it to wait for a LiveData value.
 */
package testutil

import android.os.Looper
import androidx.lifecycle.LiveData
import java.util.concurrent.Executors
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

private val worker = Executors.newSingleThreadExecutor()

/** Runs [block] off the main thread, as the program runs its database work, and returns its result. */
fun <T> onWorker(block: () -> T): T = worker.submit(block).get()

/** Runs the main looper until [condition] holds, or fails after [seconds]. */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // Running the queued main-thread tasks is what delivers posted LiveData values to
        // observers.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("condition not met in $seconds s")
        Thread.sleep(20)
    }
}

/** Observes [data] and waits until its value satisfies [condition]; returns that value. */
fun <T> LiveData<T>.awaitValue(condition: (T) -> Boolean): T {
    var last: T? = null
    val observer = androidx.lifecycle.Observer<T> { last = it }
    observeForever(observer)
    try {
        // Until a value arrives, last is null, which counts as not yet met.
        waitFor { last?.let(condition) == true }
        return last!!
    } finally {
        removeObserver(observer)
    }
}
