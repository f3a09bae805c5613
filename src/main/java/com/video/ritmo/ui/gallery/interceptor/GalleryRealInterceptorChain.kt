package com.video.ritmo.ui.gallery.interceptor

import com.video.ritmo.base.component.BaseFragment
import app.gallery.face.GalleryRequest
import app.gallery.face.GalleryResponse
import app.gallery.face.GalleryInterceptor
import java.lang.ref.WeakReference

class GalleryRealInterceptorChain(
    fragment: BaseFragment?,
    private val interceptors: List<GalleryInterceptor>,
    private val index: Int,
    private val request: GalleryRequest
) : GalleryInterceptor.Chain {

    /**
     * Held weakly so the chain never keeps the fragment alive; fragment reads null once it is
     * collected.
     */
    private val fragmentRef = WeakReference(fragment)

    override suspend fun proceed(request: GalleryRequest): GalleryResponse {
        // Throws IllegalStateException past the last interceptor, so the final interceptor must
        // answer without calling proceed().
        check(index in 0..interceptors.lastIndex)
        // the next chain keeps this chain's own request
        val next = GalleryRealInterceptorChain(
            fragmentRef.get(),
            interceptors,
            index + 1,
            this.request
        )
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }

    override fun request(): GalleryRequest {
        return request
    }

    override val fragment: BaseFragment?
        get() = fragmentRef.get()
}
