/*
 * Its init hands the start-up context to ConfigStore, which keeps the application context.
 */
package config

import android.content.Context
import sdkinit.SdkInitializer

/**
 * Start-up module that opens the app's configuration store.
 */
class ConfigModule : SdkInitializer.Module {
    override fun init(context: Context) {
        ConfigStore.init(context)
    }
}
