/*
 * Builds request slots for the open ad SDK through AdSlot.Builder, one factory per layout. Every
 * slot enables deep links and uses the LOAD load type. No builder reads the Context parameter.
 */
package app.ads

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType

object AdSlotProvider {

    /**
     * Express view with width 600 and height 0, and no orientation, unlike
     * createPortraitExpressSlot.
     */
    fun createExpressSlot(context: Context): AdSlot {
        return AdSlot.Builder()
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(600f, 0f)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
    }

    /**
     * Requests exactly one ad in a 500 by 500 express view and passes fixed user ID and media
     * extra strings to the SDK.
     */
    fun createMediaSlot(context: Context): AdSlot {
        return AdSlot.Builder()
            .setAdCount(1)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500f, 500f)
            .setUserID("ritmo")
            .setOrientation(1)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setMediaExtra("media_extra")
            .build()
    }

    /**
     * Sizes the slot by image dimensions, 1080 by 1920, rather than by express view size.
     */
    fun createImageSlot(context: Context): AdSlot {
        return AdSlot.Builder()
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setOrientation(1)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
    }

    /**
     * Same as createExpressSlot with orientation value 1 added.
     */
    fun createPortraitExpressSlot(context: Context): AdSlot {
        return AdSlot.Builder()
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(600f, 0f)
            .setOrientation(1)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
    }
}
