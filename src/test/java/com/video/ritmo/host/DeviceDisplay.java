/*
 * Replaces GLSurfaceView's rendering with one single-thread executor per view, and gives a
 * TextureView a surface texture once it is attached and sized. Every renderer callback and queued
 * event is submitted to that executor in call order, so once setRenderer has run, surface creation
 * and size change come before any frame from requestRender or onResume.
 */
package com.video.ritmo.host;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's display for a GLSurfaceView: Robolectric has no GPU and never creates the view's
 * surface, so this stands in for the view's GL thread. Setting the renderer creates its surface
 * at the view's size; each render request and queued event runs on that one thread, as on a
 * device. GL calls themselves reach no GPU (Robolectric answers them with fakes). A TextureView's
 * surface is {@link Texture}.
 */
@Implements(GLSurfaceView.class)
public class DeviceDisplay extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    /**
     * One thread per shadowed view, so work submitted through run always runs in call order.
     */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        run(() -> {
            renderer.onSurfaceCreated(null, null);
            // A view not yet laid out reports size 0, so each side is at least 720 x 1280; a 1080
            // x 1920 view keeps its own size.
            renderer.onSurfaceChanged(null, Math.max(view.getWidth(), 720), Math.max(view.getHeight(), 1280));
        });
    }

    /**
     * Render mode is ignored: frames are drawn only on requestRender or onResume, never
     * continuously.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        run(() -> renderer.onDrawFrame(null));
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        run(event);
    }

    /**
     * Pausing tears nothing down; the renderer and thread stay as they were.
     */
    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
        requestRender();
    }

    private void run(Runnable work) {
        glThread.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                System.out.println("  GL thread: " + e);
            }
        });
    }

    /**
     * A TextureView's surface texture: a device makes it at the view's first hardware draw, which
     * Robolectric never does, so it is made once the view is attached and laid out, and the view's
     * listener hears of it. Nothing is drawn into it.
     */
    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Filter(order = Filter.Order.AFTER)
        protected void onAttachedToWindow() {
            // Posting defers create until attach or layout has finished, so it reads the final
            // size.
            view.post(this::create);
        }

        @Filter(order = Filter.Order.AFTER)
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            view.post(this::create);
        }

        private void create() {
            int width = view.getWidth();
            int height = view.getHeight();
            // Skips a view that already has a texture, is detached or has no size yet, so the
            // texture is made at most once even though both hooks post create.
            if (view.isAvailable() || !view.isAttachedToWindow() || width <= 0 || height <= 0) {
                return;
            }
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            // Setting mSurface directly is what makes isAvailable and getSurfaceTexture report the
            // new texture.
            ReflectionHelpers.setField(view, "mSurface", texture);
            if (view.getSurfaceTextureListener() != null) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
            }
        }
    }
}
