package com.video.ritmo.host;

import android.opengl.GLSurfaceView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for a GLSurfaceView: Robolectric has no GPU and never creates the view's
 * surface, so this stands in for the view's GL thread. Setting the renderer creates its surface
 * at the view's size; each render request and queued event runs on that one thread, as on a
 * device. GL calls themselves reach no GPU (Robolectric answers them with fakes).
 */
@Implements(GLSurfaceView.class)
public class DeviceDisplay extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        run(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, Math.max(view.getWidth(), 720), Math.max(view.getHeight(), 1280));
        });
    }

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
}
