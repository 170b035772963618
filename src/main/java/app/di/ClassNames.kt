package app.di

import android.util.Log

/**
 * The Kotlin form of ObjectClassNameKt.getClassName, for the callers' log tags.
 */
fun Any.getClassName(): String = ObjectClassNameKt.getClassName(this)

/**
 * Logs the message at debug level under the caller's class name.
 */
inline fun Any.debug(message: () -> String) {
    // Inline, so the message lambda allocates no object at each call.
    Log.d(getClassName(), message())
}
