package app.media

import logging.Logger

internal fun Any.logCurrentClass(current: Any, msg: String) {
    if (!Logger.isEnabled()) return
    // The tag is the simple class name of current, not of the receiver.
    val tag = current.javaClass.simpleName
    Logger.debug(tag, msg)
}

fun Any.logDebug(tag: String, msg: String) {
    Logger.debug(tag, msg)
}

fun Any.logInfo(tag: String, msg: String) {
    Logger.info(tag, msg)
}

/** The form most callers use: the first argument is the calling object, as in [logCurrentClass]. */
fun Any.logDebug(current: Any, tag: String, msg: String) {
    Logger.debug(tag, msg)
}

fun Any.logInfo(current: Any, tag: String, msg: String) {
    Logger.info(tag, msg)
}
