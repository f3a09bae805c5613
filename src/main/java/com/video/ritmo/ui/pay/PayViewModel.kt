/*
 * Holds the pay screen's launch input and reads pay configuration through a PayRepository.
 * initFromIntent sets the input, getInputBundle wraps it once into a Bundle, and parseInput
 * unwraps it again. All three use the same key.
 */
package com.video.ritmo.ui.pay

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.video.ritmo.model.repository.PayRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.first
import payconfig.PayInfo

class PayViewModel : ViewModel() {

    private val repository: PayRepository = PayRepository()

    /** The home scene's answer as the coupons stand now; the coupon query keeps emitting as they change. */
    suspend fun fetchHomePayConfig(): PayInfo? {
        // flowOn runs the upstream query on the IO dispatcher. first() suspends until one value
        // arrives and then cancels collection.
        return repository.fetchHomeSceneConfig().flowOn(Dispatchers.IO).first()
    }

    val homePayConfig: PayInfo?
        get() = repository.getSceneConfig("2")

    lateinit var input: PayLaunchInput

    /**
     * The Bundle is built on first access, so input must already be set. Later reassignments of
     * input are not reflected in the cached Bundle.
     */
    private val extraBundle: Bundle by lazy<Bundle> {
        Bundle().apply {
            putParcelable("key_input_data", input)
        }
    }

    fun getInputBundle(): Bundle {
        return extraBundle
    }

    companion object {
        fun parseInput(bundle: Bundle?): PayLaunchInput? {
            return bundle?.getParcelable<PayLaunchInput>("key_input_data")
        }
    }

    fun initFromIntent(intent: Intent) {
        // Throws if the intent lacks the extra. This must run before getInputBundle.
        input = intent.getParcelableExtra<PayLaunchInput>("key_input_data")!!
    }
}
