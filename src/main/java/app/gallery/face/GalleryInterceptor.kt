/*
 * Chain-of-responsibility contract for gallery requests; both intercept and proceed are suspend
 * functions.
 */
package app.gallery.face

import com.video.ritmo.base.component.BaseFragment

/**
 * Each interceptor either returns a response to stop the chain or calls chain.proceed to pass it
 * on.
 */
interface GalleryInterceptor {

    /**
     * Gives an interceptor the current request, its host fragment and the way to the next link.
     */
    interface Chain {

        /**
         * May be null. FaceDetectInterceptor then skips detection instead of failing.
         */
        val fragment: BaseFragment?

        fun request(): GalleryRequest

        suspend fun proceed(request: GalleryRequest): GalleryResponse

    }

    // suspend 修饰符表示这个函数可以暂停执行，这对于执行耗时操作（如网络请求或文件操作）非常有用
    // 而不会阻塞调用线程。
    // 一般协程在它里面执行，如果它不是协程，是没法调用 suspend 函数的
    suspend fun intercept(chain: Chain): GalleryResponse

}
