/*
 * Base for fragments hosted by TemplatePreviewActivity. It exposes the activity-scoped state and
 * data view models, the activity's dialog manager and its video fragment.
 */
package com.video.ritmo.ui.template.page

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.ui.template.dialog.TemplateDialogManager
import com.video.ritmo.ui.template.model.TemplateDataViewModel
import com.video.ritmo.ui.template.model.TemplateStateViewModel

abstract class TemplateBaseFragment : BaseFragment() {

    /**
     * Set in onAttach. Reading it earlier throws, and any other host activity makes the cast fail.
     */
    lateinit var parentActivity: TemplatePreviewActivity

    val stateViewModel by lazy { ViewModelProvider(requireActivity())[TemplateStateViewModel::class.java] }

    val dataViewModel by lazy { ViewModelProvider(requireActivity())[TemplateDataViewModel::class.java] }

    /**
     * Lazy, so it is read only after attach and then cached for the fragment's lifetime.
     */
    val dialogManager: TemplateDialogManager by lazy { parentActivity.dialogManager }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as TemplatePreviewActivity
    }

    /**
     * Looked up again on each access and may be null.
     */
    val videoFragment: TemplateVideoFragment?
        get() = parentActivity.findFragment(TemplateVideoFragment::class.java)

}
