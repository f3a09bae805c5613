/*
 * Dialog with one button that hides it; because of the safe call, a layout without
 * tv_wx_unsupport_ok simply gets no click handler.
 */
package payment

import android.app.Activity
import android.view.View
import com.video.ritmo.R
import com.video.ritmo.ui.template.dialog.SimpleDialogView

/**
 * Shown when WeChat is not installed, so WeChat pay cannot start; the button closes it.
 */
class WxUnSupportDialog(activity: Activity) : SimpleDialogView(activity, R.layout.dialog_wx_unsupport) {

    override fun onContentInflated(view: View) {
        view.findViewById<View>(R.id.tv_wx_unsupport_ok)?.setOnClickListener { hide() }
    }
}
