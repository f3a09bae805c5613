/*
 * Gates the app behind a privacy agreement screen. If agreement was already stored, it forwards
 * straight to SplashActivity and finishes. Otherwise it shows agree and disagree buttons and a
 * description in which two bracketed document titles become yellow tappable links. Agreeing
 * persists the flag, initializes SDKs, releases BuySdkManager and opens the splash screen.
 * Disagreeing only finishes the activity.
 */
package com.video.ritmo.ui.privacy

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.video.ritmo.R
import com.video.ritmo.RitmoApp
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.startActivityOf
import com.video.ritmo.databinding.ActivityPrivacyDeclareBinding
import com.video.ritmo.ui.splash.SplashActivity
import app.filter.type.AppPrefs
import app.buy.BuySdkManager
import app.support.LegalLinks

class PrivacyDeclareActivity : BaseActivity() {
    private lateinit var binding: ActivityPrivacyDeclareBinding
    /**
     * Guards against repeated taps, so SDK init and the splash launch run once, and blocks a
     * disagree tap while the activity is finishing after an agree.
     */
    private var agreed: Boolean = false
    override fun isImmersiveEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppPrefs.isPrivacyAgreed()) {
            SplashActivity::class.java.startActivityOf(this)
            finish()
            // Returning here leaves binding uninitialized, which is fine because nothing else
            // reads it on this path.
            return
        }
        binding = ActivityPrivacyDeclareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvAgree.setOnClickListener(this::onAgreeClick)
        binding.tvDisagree.setOnClickListener(this::onDisagreeClick)
        setupPrivacyText()
    }

    private fun onAgreeClick(view: View) {
        if (agreed) {
            return
        }
        agreed = true
        // Persisting before anything else means the next launch skips this screen even if a later
        // step fails.
        AppPrefs.setPrivacyAgreed()
        (application as RitmoApp).initSdksOnce()
        BuySdkManager.release()
        SplashActivity::class.java.startActivityOf(this)
        finish()
        // Called right after finish, this gives no enter animation to the splash screen and fades
        // this screen out.
        overridePendingTransition(0, R.anim.alpha_out)
    }

    private fun onDisagreeClick(view: View) {
        if (agreed) {
            return
        }
        finish()
    }

    private fun setupPrivacyText() {
        val privacyPolicyText = "《${getString(R.string.privacy_policy)}》"
        val serviceAgreementText = "《${getString(R.string.terms_of_service)}》"
        val fullText = getString(R.string.privacy_declare, privacyPolicyText, serviceAgreementText)
        // indexOf takes the first match; if a translation of privacy_declare omitted either
        // inserted title, the start would be -1 and setSpan would reject that range.
        val privacyStart = fullText.indexOf(privacyPolicyText)
        val serviceStart = fullText.indexOf(serviceAgreementText)
        val spannableString = SpannableString(fullText)

        val yellowColor = Color.parseColor("#F7F800")

        // Privacy Policy link
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalLinks.openPrivacyPolicy(this@PrivacyDeclareActivity)
            }
            // Not calling super skips ClickableSpan's default link color and underline, so the
            // link is yellow with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = yellowColor
            }
        }, privacyStart, privacyStart + privacyPolicyText.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Service Agreement link
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalLinks.openServiceAgreement(this@PrivacyDeclareActivity)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = yellowColor
            }
        }, serviceStart, serviceStart + serviceAgreementText.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvDesc.text = spannableString
        // Without a LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        binding.tvDesc.movementMethod = LinkMovementMethod.getInstance()
    }
}
