/*
 * Shows the contact screen and, when the email button is tapped, builds a prefilled feedback email
 * and passes it to a chooser. Other screens open it through the single launcher held by the
 * companion, because the launcher's constructor is internal.
 */
package com.video.ritmo.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.ActivitySettingContactBinding

class ContactActivity : BaseActivity() {

	companion object {

		val launcher = ContactLauncher()

	}

	class ContactLauncher internal constructor() {

		fun start(context: Context) = context.startActivity(Intent(context, ContactActivity::class.java))

	}

	private lateinit var binding: ActivitySettingContactBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The binding must be inflated before the listeners below are attached, since they all
		// read the lateinit field.
		binding = ActivitySettingContactBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.ivBack.setOnSafeClickListener { finish() }
		binding.btnEmail.setOnSafeClickListener {
			// SENDTO with a bare mailto: URI matches only apps that handle mailto links, and the
			// recipient comes from the extra instead.
			val intent = Intent(Intent.ACTION_SENDTO)
			intent.data = Uri.parse("mailto:")
			intent.putExtra(
				Intent.EXTRA_EMAIL, arrayOf(
					"feedback@mail.example"
				)
			)
			intent.putExtra(Intent.EXTRA_SUBJECT, "${this.getString(R.string.app_name)} Feedback")
			// Body starts with empty lines for the user's message, followed by device info
			intent.putExtra(Intent.EXTRA_TEXT, """
                            
                            
                            
                        Android SDK: ${Build.VERSION.SDK_INT}
                        Model: ${Build.MODEL}
                        Version: 1.2.3.7
                    """.trimIndent())
			// Checking for a handler first avoids the exception startActivity throws when none
			// exists; the toast covers that case.
			if (intent.resolveActivity(packageManager) != null) {
				startActivity(Intent.createChooser(intent, "email"))
			} else {
				Toast.makeText(this, "Email app not found!", Toast.LENGTH_SHORT).show()
			}
		}
	}
}
