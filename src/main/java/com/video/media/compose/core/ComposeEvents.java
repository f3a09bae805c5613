package com.video.media.compose.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.File;

import app.compose.ComposeJob;
import app.render.filter.GlFilter;
import gl.render.RenderState;

/**
 * The encoder half of a compose run: an H.264 encoder whose input surface is the current EGL
 * window, the muxer of the output file, and the drawing of each decoded frame through the job's
 * filter. Subclasses decode the source and drive the frames.
 */
public abstract class ComposeEvents {

    public interface ComposeListener {
        void onSuccess(File video);

        void onProgress(float progress, long mediaSyncTime);

        void onError();
    }

    private static final String TAG = "ComposeEvents";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /** True while a compose thread runs. */
    public static volatile boolean running;

    public final ComposeJob job;
    public final ComposeListener listener;
    public final File mSourceFile;
    public final File dstFile;
    public final GlFilter mGlFilter;
    /** Draws the decoder's external texture for the filter. */
    public final RenderState rmp = new RenderState();
    public int mDstWidth;
    public int mDstHeight;
    public int mSurfaceTextureID;
    public float clearRed = 0f, clearGreen = 0f, clearBlue = 0f, clearAlpha = 1f;

    public MediaCodec mEncoder;
    public MediaMuxer mMuxer;
    public boolean muxerStarted;
    public int videoTrackIndex = -1;

    private Surface mInputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private long frameTimeMs;

    protected ComposeEvents(ComposeJob job, ComposeListener listener) {
        this.job = job;
        this.listener = listener;
        this.mSourceFile = new File(job.sourcePath);
        this.dstFile = new File(job.outputPath);
        this.mGlFilter = job.filter;
        this.mDstWidth = job.width;
        this.mDstHeight = job.height;
    }

    public void initState() {
        muxerStarted = false;
        videoTrackIndex = -1;
        frameTimeMs = 0L;
    }

    /**
     * Starts the encoder and the muxer and makes the encoder's input surface current. Returns
     * false when any part is missing, such as an encoder or an EGL display.
     */
    public boolean prepareEncoder(boolean highBitrate, int bitrate) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mDstWidth, mDstHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            int rate = bitrate > 0 ? bitrate : mDstWidth * mDstHeight * (highBitrate ? 8 : 4);
            format.setInteger(MediaFormat.KEY_BIT_RATE, rate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            mMuxer = new MediaMuxer(dstFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return makeEglCurrent();
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "prepareEncoder failed", e);
            return false;
        }
    }

    private boolean makeEglCurrent() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return false;
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return false;
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], mInputSurface, new int[]{EGL14.EGL_NONE}, 0);
        return eglContext != null && eglSurface != null
                && EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /** Destroys the EGL surface and context and the encoder's input surface that prepareEncoder made. */
    public void releaseEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }

    /** Creates the external texture the decoder renders into. */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Draws into the encoder surface again after filters used their own framebuffers. */
    public void resetFrameBuffers() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void initRenderer() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Time of the next frame in the filter's timeline, in ms. */
    public void setFrameTimeMs(long timeMs) {
        frameTimeMs = timeMs;
    }

    /** Draws the current frame through the filter and hands it to the encoder at the given time. */
    public void swapBuffers(long presentationTimeNs) {
        resetFrameBuffers();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mGlFilter.isActiveAt(frameTimeMs)) {
            mGlFilter.draw(mSurfaceTextureID, frameTimeMs, rmp.getVertexBuffer(), rmp.getTextureBuffer(), rmp);
        }
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTimeNs);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
