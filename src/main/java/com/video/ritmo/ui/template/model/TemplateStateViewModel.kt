/*
 * Holds state shared by the template screens: compose progress, the generate task, the generate
 * dialog view and the resources the user has picked. select records each pick in an
 * insertion-ordered set and keeps the latest one in selectedResource, which TemplateExportManager
 * uses as a fallback.
 */
package com.video.ritmo.ui.template.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.video.media.compose.ComposeState
import com.video.ritmo.R
import app.template.GenerateTask
import app.template.TemplateResource
import app.media2.MediaFileInfo
import app.view.SingleViewProvider

class TemplateStateViewModel(application: Application) : AndroidViewModel(application) {

    val statusLiveData: MutableLiveData<MediaFileInfo> = MutableLiveData()
    val composeStateLiveData = MutableLiveData<ComposeState>()
    val generateTask = GenerateTask()

    var selectedResource: TemplateResource? = null
    /**
     * Duplicates collapse and nothing removes entries here, so isSelected stays true once a
     * resource is picked.
     */
    private val selectedResources = LinkedHashSet<TemplateResource>()

    val generateDialog = SingleViewProvider(R.layout.dialog_template_generate)

    fun isSelected(resource: TemplateResource): Boolean {
        return selectedResources.contains(resource)
    }

    fun select(resource: TemplateResource) {
        selectedResources.add(resource)
        selectedResource = resource
    }

    /**
     * Uses postValue, so generator callbacks can report failure from any thread.
     */
    fun postFailure() {
        composeStateLiveData.postValue(ComposeState(ComposeState.Phase.FAILURE, 0f))
    }

    /**
     * Drops the view held by generateDialog when this view model's scope ends.
     */
    override fun onCleared() {
        super.onCleared()
        generateDialog.clearView()
    }

}
