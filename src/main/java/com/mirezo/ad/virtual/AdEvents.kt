/*
 * Declares the listener for a virtual ad's load, show and close events.
 */
package com.mirezo.ad.virtual

interface AdEvents {
    interface Listener {
        /** 虚拟广告的展示回调 */
        fun onShow()

        /** 虚拟广告的关闭回调 */
        fun onClose()

        fun onLoaded()
    }
}
