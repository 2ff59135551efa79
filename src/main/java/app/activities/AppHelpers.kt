package app.activities

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import dagger.android.support.AndroidSupportInjection

/** A map that keeps the order its entries are put in, sized for [expectedSize] entries. */
fun <K, V> createLinkedMap(expectedSize: Int): LinkedHashMap<K, V> = LinkedHashMap(expectedSize)

fun checkNotNull(value: Any?) {
    if (value == null) throw NullPointerException()
}

/** Hands [fragment] its fields from the injector of its activity. */
fun inject(fragment: Fragment) = AndroidSupportInjection.inject(fragment)

fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
