/*
 * Starts the full-screen pay activity and carries its result back. Callers can start it directly,
 * or register a launcher whose contract packs a PayLaunchInput into the intent. On return, the
 * contract parses a PayResult from the "key_payed" and "key_action" extras that setResult writes.
 * Both start paths do nothing when PayChecker reports a pay-disabled version.
 */
package com.video.ritmo.ui.pay

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentActivity
import app.billing.PayChecker
import com.video.ritmo.ui.pay.style4.Style4PayFragment
import payment.PayResult

object PayLaunchController {

    private val contact = object: ActivityResultContract<PayLaunchInput, PayResult>() {
        override fun createIntent(context: Context, input:PayLaunchInput): Intent {
            return buildIntentFor(context, input)
        }

        // resultCode is not read; a missing intent gives PayResult(false, 0).
        override fun parseResult(resultCode: Int, intent: Intent?): PayResult {
            return PayResult(
                intent?.getBooleanExtra("key_payed", false) ?: false,
                intent?.getIntExtra("key_action", 0) ?: 0
            )
        }
    }

    fun buildIntentFor(context: Context,input:PayLaunchInput?): Intent {
        val intent = Intent(context, FullScreenPayActivity::class.java)
        if(input != null){
            // For example, style 3 is not plain and gets FLAG_ACTIVITY_NO_ANIMATION, while style 1
            // keeps the default animation.
            if(!isPlainStyle(input.style)){
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            intent.putExtra("key_input_data",input)
        }
        return intent
    }

    fun createPayFragment(style: Int): BasePayFragment {
        // Styles 2 and 3 share Style3Fragment; any other value besides 4, such as 0 or 1, falls
        // back to Style1PayFragment.
        return when (style) {
            2,
            3 -> {
                Style3Fragment()
            }
            4 -> {
                Style4PayFragment()
            }
            else -> Style1PayFragment()
        }
    }


    fun registerLauncher(
        caller: ActivityResultCaller,
        callback: ((PayResult) -> Unit)? = null
    ): ActivityResultLauncher<PayLaunchInput> {
        // As with any registerForActivityResult call, this must run while the caller is being set
        // up; a null callback drops the result.
        return caller.registerForActivityResult(contact) {
            callback?.invoke(it)
        }
    }

    fun startPayActivity(context: Context, input: PayLaunchInput) {
        if(PayChecker.isPayDisabledVersion()){
            return
        }
        context.startActivity(buildIntentFor(context, input))
    }

    fun launchPay(launcher: ActivityResultLauncher<PayLaunchInput>, input: PayLaunchInput) {
        if(PayChecker.isPayDisabledVersion()){
            return
        }
        launcher.launch(input)
    }

    fun launchPayForStyle(launcher: ActivityResultLauncher<PayLaunchInput>, style: Int) {
        launchPay(launcher, PayLaunchInput.create(style))
    }

    /**
     * style is stored under "key_action" and comes back as the second PayResult value; the
     * contract ignores the 20000 result code.
     */
    fun setResult(activity: FragmentActivity, isSubscribed: Boolean, style: Int = 0) {
        val intent = Intent().apply {
            putExtra("key_payed", isSubscribed)
            putExtra("key_action", style)
        }
        activity.setResult(20000, intent)
    }

    /**
     * True for every style except 2, 3 and 4, the same styles for which createPayFragment returns
     * Style1PayFragment.
     */
    fun isPlainStyle(style:Int): Boolean{
        return style != 2 &&
                style != 3 &&
                style != 4
    }
}
