/*
 * Forwards a caught throwable to the Bugly crash reporter without rethrowing it.
 */
package app.support

import com.tencent.bugly.crashreport.CrashReport

/**
 * <pre>
 * desc   : crash上报
 * </pre>
 */
object CrashReporter {

    fun reportException(throwable: Throwable) {
        CrashReport.postCatchedException(throwable)
    }
}
