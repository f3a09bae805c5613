/*
 * Collects start-up modules in a Builder and runs them one by one on the caller's thread when init
 * is called; an exception thrown by one module stops the modules after it.
 */
package sdkinit

import android.content.Context

/**
 * Runs the app's start-up modules in the order they were added.
 */
class SdkInitializer private constructor(
    private val context: Context,
    private val modules: List<Module>,
) {
    /** One unit of start-up work. */
    interface Module {
        fun init(context: Context)
    }

    class Builder(context: Context) {
        /**
         * The application context is kept when there is one, so modules never receive an activity.
         */
        private val context = context.applicationContext ?: context
        private val modules = mutableListOf<Module>()

        fun addModule(module: Module): Builder = apply { modules.add(module) }

        /**
         * The list is copied, so modules added after build() do not join this initializer.
         */
        fun build(): SdkInitializer = SdkInitializer(context, modules.toList())
    }

    companion object {
        fun init(initializer: SdkInitializer) {
            initializer.modules.forEach { it.init(initializer.context) }
        }
    }
}
