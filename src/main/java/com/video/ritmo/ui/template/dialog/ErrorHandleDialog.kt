/*
 * Shows a full-screen error prompt. An integer error type, read from the fragment arguments, picks
 * the title, description, primary button label and icon. The companion show stores that type in a
 * Bundle, hands the two optional callbacks straight to the new instance and adds it through a
 * fragment transaction. Each button dismisses the dialog and then runs its own callback, if one
 * was given. The callbacks live only in fields, and an instance recreated with saved state
 * dismisses itself rather than drawing.
 */
package com.video.ritmo.ui.template.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.video.ritmo.R
import com.video.ritmo.base.component.FullScreenTransparentDialog
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.databinding.DialogErrorHandleBinding

class ErrorHandleDialog : FullScreenTransparentDialog() {
    companion object{

        fun show(activity: FragmentActivity,
                 errorType: Int,
                 onPrimaryClick: (()-> Unit)? = null,
                 onIgnoreClick: (()-> Unit)? = null){
            val dialog = ErrorHandleDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_DISPLAY_ERR_TYPE, errorType)
                }
                setOnPrimaryClick(onPrimaryClick)
                setOnIgnoreClick(onIgnoreClick)
            }
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, instead of throwing.
            activity.supportFragmentManager.beginTransaction().add(dialog, "ErrorHandleDialog").commitAllowingStateLoss()
        }

        private const val KEY_DISPLAY_ERR_TYPE = "key_display_err_type"

    }

    private lateinit var binding: DialogErrorHandleBinding
    /**
     * Read once on first use; missing arguments fall back to 0, the network-failure content.
     */
    private val errorType by lazy { arguments?.getInt(KEY_DISPLAY_ERR_TYPE) ?: 0  }
    private var onPrimaryClick: (()-> Unit)? = null
    private var onIgnoreClick: (()-> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A non-null bundle means the fragment was restored, so it closes and returns no view.
        if(savedInstanceState != null){
            dismissSafely()
            return null
        }
        binding = DialogErrorHandleBinding.inflate(inflater, container, false)
        // Any type outside 0 to 6 leaves the layout's own defaults in place. Types 2, 3 and 4 hide
        // the ignore button so only the primary one remains, and types 2 and 4 show the same
        // content.
        when(errorType){
            0->{
                binding.tvTitle.setText(R.string.fail)
                binding.tvDesc.setText(R.string.check_network_again)
                binding.tvTryItNow.setText(R.string.try_again)
                binding.iconError.setBackgroundResource(R.drawable.ic_network_failed)
            }
            1->{
                binding.tvTitle.setText(R.string.face_recog_fail)
                binding.tvDesc.setText(R.string.choose_photo_again)
                binding.tvTryItNow.setText(R.string.back_to_album)
                binding.iconError.setBackgroundResource(R.drawable.ic_face_detect_error)
            }
            2->{
                binding.tvTitle.setText(R.string.face_recog_fail)
                binding.tvDesc.setText(R.string.album_faceToSmall_msg)
                binding.tvTryItNow.setText(R.string.button_ok)
                binding.tvIgnore.setGone()
                binding.iconError.setBackgroundResource(R.drawable.ic_face_detect_error)
            }
            3->{
                binding.tvTitle.setText(R.string.face_recog_fail)
                binding.tvDesc.setText(R.string.album_more_face_msg)
                binding.tvTryItNow.setText(R.string.button_ok)
                binding.tvIgnore.setGone()
                binding.iconError.setBackgroundResource(R.drawable.ic_face_detect_error)
            }
            4->{
                binding.tvTitle.setText(R.string.face_recog_fail)
                binding.tvDesc.setText(R.string.album_faceToSmall_msg)
                binding.tvTryItNow.setText(R.string.button_ok)
                binding.tvIgnore.setGone()
                binding.iconError.setBackgroundResource(R.drawable.ic_face_detect_error)
            }
            5 ->{
                // Types 5 and 6 set literal text instead of string resources.
                binding.tvTitle.setText("未知错误")
                binding.tvDesc.setText("请选择其他模板进行尝试")
                binding.tvTryItNow.setText("好的")
                binding.iconError.setBackgroundResource(R.drawable.ic_network_failed)
            }
            6 -> {
                binding.tvTitle.setText("支付失败")
                binding.tvDesc.setText("锐剪暂时只支持微信支付，您还未安装微信，无法完成付款")
                binding.tvTryItNow.setText("好的")
                binding.tvIgnore.setGone()
                binding.iconError.setBackgroundResource(R.drawable.ic_network_failed)
            }
        }

        // Both listeners are set for every type, including those where tvIgnore is gone and cannot
        // be tapped.
        binding.tvTryItNow.setOnClickListener { handlePrimaryClick(it)  }
        binding.tvIgnore.setOnClickListener { handleIgnoreClick(it) }

        return binding.root
    }

    private fun setOnPrimaryClick(b: (() -> Unit)?) {
        onPrimaryClick = b
    }

    private fun setOnIgnoreClick(c: (() -> Unit)?) {
        onIgnoreClick = c
    }

    private fun handlePrimaryClick(it: View?) {
        // In both handlers, dismissal is requested before the callback runs.
        dismissAllowingStateLoss()
        onPrimaryClick?.invoke()
    }

    private fun handleIgnoreClick(it: View?) {
        dismissAllowingStateLoss()
        onIgnoreClick?.invoke()
    }
}
