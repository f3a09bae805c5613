/*
 * Finds the first template in the fragment's resource list whose resource URL equals url and
 * returns it with its index, or null if there is none.
 */
package template

import com.video.ritmo.ui.template.page.TemplateBaseFragment
import app.template.TemplateResource

fun TemplateBaseFragment.findTemplateByUrl(url: String): Pair<TemplateResource, Int>? {
    // A null list value, or one that is not a MutableList, ends the search with null.
    val data = dataViewModel.resourceList.value as? MutableList<TemplateResource>
    if (data == null) return null

    val index = data.indices.find { i -> data[i].resource.url == url }
    if (index == null) return null
    return Pair(data[index], index)
}
