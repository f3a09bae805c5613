package app.template

import android.util.ArrayMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Generation state of the template preview: the selected style, whether an apply runs, and the
 * effect results kept per style.
 */
class GenerateTask {
    val selection = Selection()
    val isUpdating = AtomicBoolean(false)
    val cachedEffects = ArrayMap<TemplateResource, CachedEffect>()

    class Selection {
        var selected: TemplateResource? = null
            private set

        fun select(resource: TemplateResource?) {
            selected = resource
        }

        fun deselect(resource: TemplateResource?) {
            if (selected == resource) selected = null
        }
    }
}
