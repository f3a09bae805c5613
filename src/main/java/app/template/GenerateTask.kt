package app.template

import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Generation state of the template preview: the selected style, the style last applied, whether an
 * apply runs, and the effect results kept per style.
 */
class GenerateTask {
    val selection = Selection()
    /** The style whose result the preview shows. */
    val state = MutableLiveData<TemplateResource>()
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
