package app.idm.core.activities

import android.app.Activity
import dagger.android.AndroidInjection
import io.reactivex.plugins.RxJavaPlugins
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun injectActivity(activity: Activity) = AndroidInjection.inject(activity)

/** A scope on the main thread for an activity's work. */
fun newScope(): CoroutineScope = MainScope()

fun cancelScope(scope: CoroutineScope, cause: kotlinx.coroutines.CancellationException?, flags: Int) = scope.cancel(cause)

fun launchInScope(
    scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
    block: suspend CoroutineScope.() -> Unit, flags: Int, marker: Any?,
) = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

/** Reports an error that a subscription could not deliver. */
fun logError(error: Throwable) = RxJavaPlugins.onError(error)
