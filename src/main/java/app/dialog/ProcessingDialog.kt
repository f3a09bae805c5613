package app.dialog

import android.app.Activity
import com.video.ritmo.R
import com.video.ritmo.ui.template.dialog.SimpleDialogView

/**
 * Dimmed busy overlay with a spinner, shown over the whole window while a task runs.
 */
class ProcessingDialog(activity: Activity) : SimpleDialogView(activity, R.layout.dialog_processing)
