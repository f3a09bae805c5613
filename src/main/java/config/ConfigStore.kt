/*
 * Looks up a string resource by its name at run time and returns its text, or null.
 */
package config

import android.content.Context

/**
 * The app's configuration values (the cfg_* string resources), read by key.
 */
class ConfigStore(context: Context) {
    /**
     * Once init has run, its application context wins over the one passed in.
     */
    private val context: Context = appContext ?: context.applicationContext ?: context

    fun get(key: String): String? {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        // getIdentifier gives 0 for a name with no string resource, which becomes null.
        return if (id == 0) null else context.getString(id)
    }

    companion object {
        @Volatile
        private var appContext: Context? = null

        fun init(context: Context) {
            appContext = context.applicationContext ?: context
        }
    }
}
