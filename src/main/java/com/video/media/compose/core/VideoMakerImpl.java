/*
 * Trims a source video to the job's trim window and re-encodes it, then copies the matching audio.
 * A worker thread runs the steps in a fixed order: it prepares the encoder, then creates the GL
 * texture and the Surface the decoder renders into, then configures the decoder on that Surface.
 * The transcode loop feeds extractor samples to the decoder, draws each decoded frame through GL
 * into the encoder, and writes encoder output to the muxer with timestamps rebased to the trim
 * start. The SurfaceTexture callback and the loop hand frames over through frameLock and
 * availableFrame. The loop moves job.trimStartUs to the first key frame and job.trimEndUs to the
 * closing frame, and the audio copy then uses those moved bounds.
 */
package com.video.media.compose.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import app.compose.ComposeJob;
import app.compose.FormatCallback;

/**
 * 对源视频进行裁剪与转码
 */
public class VideoMakerImpl extends ComposeEvents {

    /**
     * Log tag, also used by the nested worker thread.
     */
    private static final String TAG = "VideoMakerImpl";

    /**
     * 音频轨道序号
     */
    public int mAudioMuxerTrackIndex = 0;

    /**
     * 音频源轨道序号
     */
    public int mAudioSourceTrackIndex = -1;

    /**
     * 音频最大插入值
     */
    public int mAudioMaxInputSize = 100 * 1024;

    /**
     * 当前参考的时间戳 / ms
     */
    public long presentationTime;

    /**
     * Holds the video track's KEY_DURATION, which MediaFormat gives in microseconds; it is passed
     * as the second argument of every listener.onProgress call made by the worker thread.
     */
    public long videoDurationMs;
    /**
     * Read from the audio track's KEY_DURATION when present; within this class it is only logged.
     */
    public long audioDurationUs;

    /**
     * Receives the decoder's output frames; awaitFrameAvailable calls updateTexImage on it to
     * latch the newest frame into texture mSurfaceTextureID.
     */
    public SurfaceTexture mSurfaceTexture;
    /**
     * Wraps mSurfaceTexture and is the output target of every decoder configure call, so
     * initGlSurface must run before prepareDecoder.
     */
    public Surface mOutputSurface;

    /**
     * Coded size from the video track format, before it is clamped to the destination size.
     */
    public int mSourceWidth;
    public int mSourceHeight;

    /**
     * Created in prepareDecoder, but the fallback configure methods may replace it with another
     * codec.
     */
    public MediaCodec mDecoder;
    /**
     * Shared by the video loop and copyAudioSamples, which reselects tracks on it and releases it.
     */
    public MediaExtractor mExtractor;

    /**
     * Guards availableFrame; markFrameAvailable notifies on it and awaitFrameAvailable waits on
     * it.
     */
    public final Object frameLock = new Object();

    /**
     * True from the frame-available callback until awaitFrameAvailable consumes the frame; a
     * second callback while it is still true throws.
     */
    public boolean availableFrame;

    /**
     * Receives the encoder output format just before the muxer video track is added and the muxer
     * started.
     */
    public FormatCallback formatCallback;

    public VideoMakerImpl(ComposeJob task, long presentationTime, ComposeListener listener, FormatCallback callback) {
        super(task, listener);
        // Offset in milliseconds added to every frame time passed to setFrameTimeMs in
        // transcodeLoop.
        this.presentationTime = presentationTime;
        this.formatCallback = callback;
    }

    /**
     * Sizes the GL viewport, the filter and the frame buffers to the destination size; it uses the
     * filter program, so it runs after initGlSurface has initialised the filter.
     */
    public void applyViewport() {
        GLES20.glViewport(0, 0, mDstWidth, mDstHeight);
        GLES20.glUseProgram(mGlFilter.getProgram());
        rmp.setViewSize(mDstWidth, mDstHeight);

        mGlFilter.onSizeChanged(mDstWidth, mDstHeight);
        // Runs after the size change so the frame buffers match mDstWidth by mDstHeight.
        resetFrameBuffers();
        log(TAG, " onSurfaceChanged---> mDstWidth: " + mDstWidth + "  mDstHeight: " + mDstHeight);
    }

    /**
     * GL calls here need a current context on the calling thread; the worker thread runs this
     * right after prepareEncoder and before prepareDecoder.
     */
    public void initGlSurface() {
        mSurfaceTextureID = createTexture();
        mSurfaceTexture = new SurfaceTexture(mSurfaceTextureID);
        mOutputSurface = new Surface(mSurfaceTexture);
        // The listener has no handler, so it can fire on a thread other than the worker; the
        // lock-based handoff in markFrameAvailable and awaitFrameAvailable covers that.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> markFrameAvailable(surfaceTexture));

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors that already carry their alpha
        // multiplied in.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // rmp draws from the external texture that the decoder output lands in.
        rmp.prepare();
        rmp.setCurrentId(mSurfaceTextureID);
        mGlFilter.init();

        initRenderer();
        log(TAG, " onSurfaceCreated---> mSurfaceTextureID: " + mSurfaceTextureID);
    }

    /**
     * Runs when the decoder has rendered a frame into mSurfaceTexture. The throw guards the rule
     * that each frame is consumed before the next arrives, since updateTexImage only latches the
     * latest one.
     */
    private void markFrameAvailable(SurfaceTexture surfaceTexture) {
        log(TAG, "new frame available: " + surfaceTexture.getTimestamp());
        synchronized (frameLock) {
            if (availableFrame) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            availableFrame = true;
            frameLock.notifyAll();
        }
    }

    /**
     * 初始化解码器相关流程
     *
     * @return boolean
     */
    public final boolean prepareDecoder() throws IOException {
        // Opens the source, picks the video and audio tracks, adds the audio track to the muxer,
        // seeks to the trim start and starts a decoder that outputs to mOutputSurface. Returns
        // false on I/O, track or start failures; errors from the fallback configure methods
        // propagate as exceptions.
        log(TAG, " 开始初始化解码器流程 ");
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        FileInputStream inputStream;
        FileDescriptor fileDescriptor;
        try {
            // The stream is opened only to get a file descriptor; failure to open returns false
            // before any extractor exists.
            inputStream = new FileInputStream(mSourceFile);
            fileDescriptor = inputStream.getFD();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        MediaFormat format = null;
        int videoTrack = -1;
        try {
            mExtractor = new MediaExtractor();

            // Falls back to the path when no usable descriptor is available.
            if (fileDescriptor == null || !fileDescriptor.valid()) {
                mExtractor.setDataSource(mSourceFile.getAbsolutePath());
            } else {
                mExtractor.setDataSource(fileDescriptor);
            }
            // Every video track overwrites videoTrack and format, and every audio track is added
            // to the muxer and overwrites the audio indices, so with several tracks of a kind the
            // last one is used.
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat formatTemp = mExtractor.getTrackFormat(i);
                String mime = formatTemp.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    log(TAG, "Extractor selected track " + i + " (" + mime + "): " + formatTemp);
                    try {
                        videoTrack = i;
                        // A video track without KEY_DURATION makes getLong throw; this becomes an
                        // IOException caught below, which closes the stream and returns false.
                        videoDurationMs = formatTemp.getLong(MediaFormat.KEY_DURATION);
                        format = formatTemp;
                    } catch (Exception e) {
                        throw new IOException();
                    }
                } else if (mime.startsWith("audio/")) {
                    mAudioSourceTrackIndex = i;
                    try {
                        // The audio track must be added before the muxer starts, which happens
                        // later in transcodeLoop on the encoder format change; a started muxer
                        // throws IllegalStateException here and the method returns false.
                        mAudioMuxerTrackIndex = mMuxer.addTrack(formatTemp);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return false;
                    }
                    log(TAG, " 添加音轨完成，音轨序号为：" + mAudioMuxerTrackIndex);

                    // Sample rate and channel count are only logged; a missing KEY_MAX_INPUT_SIZE
                    // keeps the 100 * 1024 = 102400 byte default that sizes the buffer in
                    // copyAudioSamples.
                    int sampleRate = 0;
                    int channelCount = 0;
                    if (formatTemp.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = formatTemp.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (formatTemp.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelCount = formatTemp.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    if (formatTemp.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        mAudioMaxInputSize = formatTemp.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    }
                    if (formatTemp.containsKey(MediaFormat.KEY_DURATION)) {
                        audioDurationUs = formatTemp.getLong(MediaFormat.KEY_DURATION);
                    }
                    log(TAG, "sampleRate is " + sampleRate + ";channelCount is " + channelCount + ";mAudioMaxInputSize is " + mAudioMaxInputSize + ";mAudioDuration is " + audioDurationUs);
                }
            }

            if (videoTrack < 0)
            {
                Log.e(TAG, " 找不到视频轨道，抛出异常 ");
                return false;
            }

            // Only the video track is selected, so the decode loop reads video samples only; the
            // seek lands on a sync sample at or before trimStartUs so decoding starts from a
            // decodable frame, and frames before the window are dropped later in the encoder
            // branch.
            mExtractor.selectTrack(videoTrack);
            // 处理起始位置
            mExtractor.seekTo(job.trimStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        } catch (IOException e) {
            e.printStackTrace();
            inputStream.close();
            return false;
        }

        if (format == null)
        {
            Log.e(TAG, " MediaFormat为空，抛出异常 ");
            throw new RuntimeException("No media format found in track " + mExtractor.getSampleTrackIndex());
        }

        // The decoder size is derived from these and the destination size below.
        mSourceWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mSourceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        Log.i(TAG, " 原视频宽高为：" + mSourceWidth + " 和 " + mSourceHeight);

        int rotation = job.sourceInfo.getRotation();
        int decodeWidth;
        int decodeHeight;
        // For 90 or 270 degree rotation the destination sides are swapped before clamping.
        // Example: source 1920x1080, rotation 90, destination 720x1280 gives decodeWidth min(1280,
        // 1920) = 1280 and decodeHeight min(720, 1080) = 720.
        if (rotation % 360 == 90 || rotation % 360 == 270) {
            decodeWidth = Math.min(mDstHeight, mSourceWidth);
            decodeHeight = Math.min(mDstWidth, mSourceHeight);
        } else {
            decodeWidth = Math.min(mDstWidth, mSourceWidth);
            decodeHeight = Math.min(mDstHeight, mSourceHeight);
        }

        // The clamped size replaces the track's own size in the format handed to configure.
        format.setInteger(MediaFormat.KEY_WIDTH, decodeWidth);
        format.setInteger(MediaFormat.KEY_HEIGHT, decodeHeight);

        Log.i(TAG, " 解码宽高为：" + mDstWidth + " 和 " + mDstHeight);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        // 设置帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Creates by MIME type; the configure below decides whether a fallback is needed.
        mDecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        Log.i(TAG, " 解码器创建成功 ");

        try {
            Log.i(TAG, " 配置解码器 ");
            // Configuring with a Surface makes decoded frames go to mSurfaceTexture rather than
            // into readable byte buffers.
            mDecoder.configure(format, mOutputSurface, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, " 配置解码器失败,逐个解码器去试 ");
            // The failed codec is released before the fallback builds a new mDecoder; on API 21
            // and later the fallback uses MediaCodecList lookups, below that the older index-based
            // listing.
            mDecoder.release();
            // 5.0以上试错
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.w(TAG, " 走5.0或以上的重试 ");
                configureDecoderFromList(videoTrack);
            } else {
                Log.w(TAG, " 走5.0或以下的重试 ");
                configureDecoderByType(format);
            }
        }
        try {
            // A start failure reports false; the caller then releases everything.
            mDecoder.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Releases decoder, extractor, EGL, encoder, muxer and filter in that order. Each step is
     * null-checked and its exceptions caught, so a failing stop still lets the later releases run;
     * stopping the muxer finalises the output file before onSuccess is reported.
     */
    public final void releaseCodecs() {
        if (mDecoder != null) {
            try {
                mDecoder.stop();
                mDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
        releaseEgl();
        if (mEncoder != null) {
            try {
                mEncoder.stop();
                mEncoder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mMuxer != null) {
            try {
                mMuxer.stop();
                mMuxer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mGlFilter != null) {
            mGlFilter.release();
        }
    }


    /**
     * Runs the whole pipeline off the calling thread; results arrive only through listener
     * callbacks.
     */
    public void startWorkerThread() {
        Thread videoMakerThread = new VideoMakerThread(new WeakReference<>(this));
        videoMakerThread.setName("PicVideoMakerThread");
        videoMakerThread.start();
    }

    /**
     * Drives the fixed order encoder, GL surface, viewport, decoder, video transcode, audio copy,
     * release, and reports progress and success or error to the listener.
     */
    public static class VideoMakerThread extends Thread {
        public VideoMakerImpl videoMakerImpl;

        public VideoMakerThread(WeakReference<VideoMakerImpl> videoMakerImplWeakReference) {
            // The strong reference is taken once at construction and kept for the thread's whole
            // run.
            videoMakerImpl = videoMakerImplWeakReference.get();
        }

        @Override
        public void run() {
            try {
                running = true;
                if (videoMakerImpl != null) {
                    videoMakerImpl.initState();
                    Log.i(TAG, " -----prepareEncoder------- ");
                    // On failure the partly built pipeline is released, progress is reported as 1
                    // and then onError.
                    if (!videoMakerImpl.prepareEncoder(false, 0)) {
                        videoMakerImpl.releaseCodecs();
                        videoMakerImpl.listener.onProgress(1, videoMakerImpl.videoDurationMs);
                        videoMakerImpl.listener.onError();
                        return;
                    }

                    Log.i(TAG, " -----onSurfaceCreated------- ");
                    // Must precede prepareDecoder because the decoder is configured with
                    // mOutputSurface created here.
                    videoMakerImpl.initGlSurface();

                    Log.i(TAG, " -----onSurfaceChanged------- ");
                    videoMakerImpl.applyViewport();

                    // step1: init decoder
                    Log.i(TAG, " -----prepareDecoder------- ");
                    if (!videoMakerImpl.prepareDecoder()) {
                        videoMakerImpl.releaseCodecs();
                        videoMakerImpl.listener.onProgress(1, videoMakerImpl.videoDurationMs);
                        videoMakerImpl.listener.onError();
                        return;
                    }

                    if (videoMakerImpl == null) {
                        Log.w(TAG, " 程序被回收，生成视频中断 ");
                        return;
                    }

                    // step2: transcode every decoded data and insert into mMuxer end with frame
                    Log.i(TAG, " -----decodeAndEncode------- ");
                    try {
                        // Any exception from the loop releases everything and reports onError
                        // without a progress call.
                        videoMakerImpl.transcodeLoop();
                    } catch (Exception e) {
                        videoMakerImpl.releaseCodecs();
                        videoMakerImpl.listener.onError();
                        return;
                    }

                    // step4: insert audio data
                    Log.i(TAG, " -----insertAudioData------- ");
                    // Runs after the video loop, so the muxer is already started; the audio track
                    // was added before that start in prepareDecoder, and the window bounds are the
                    // ones transcodeLoop adjusted.
                    videoMakerImpl.copyAudioSamples();
                }

                // step3: release encoder
                if (videoMakerImpl == null) {
                    Log.w(TAG, " 程序被回收，生成视频中断 ");
                    return;
                }

                // Stops and releases the muxer before success is reported, so the output file is
                // complete when onSuccess fires.
                videoMakerImpl.releaseCodecs();

                Log.w(TAG, "  finish mDstVideo: " + videoMakerImpl.dstFile.getAbsolutePath());
                videoMakerImpl.listener.onProgress(1, videoMakerImpl.videoDurationMs);
                videoMakerImpl.listener.onSuccess(videoMakerImpl.dstFile);
            } catch (Throwable throwable) {
                // Also catches exceptions from the decoder fallbacks and from copyAudioSamples,
                // reporting progress 1 then onError.
                throwable.printStackTrace();
                if (videoMakerImpl != null && videoMakerImpl.listener != null) {
                    videoMakerImpl.listener.onProgress(1, videoMakerImpl.videoDurationMs);
                    videoMakerImpl.listener.onError();
                }
            }
        }
    }

    /**
     * Supplies the millisecond offset used when transcodeLoop computes frame times.
     */
    public final long getPresentationTime() {
        return presentationTime;
    }

    /**
     * 等待解码器把新帧输出到 SurfaceTexture，并更新纹理
     */
    public final void awaitFrameAvailable() {
        // Waits in 3000 ms slices and keeps waiting until a frame arrives; an interrupt becomes a
        // RuntimeException, which ends transcodeLoop.
        synchronized (frameLock) {
            while (!availableFrame) {
                try {
                    frameLock.wait(3000);
                    if (!availableFrame) {
                        Log.e(TAG, " 从解码器到surface要3000ms？？,继续等待surface");
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    throw new RuntimeException(ie);
                }
            }
            // Cleared under the lock before latching, so the next callback is not taken for a
            // second unconsumed frame.
            availableFrame = false;
        }
        // Latches the frame into the external texture; this needs the GL context of the worker
        // thread.
        mSurfaceTexture.updateTexImage();
    }

    /**
     * 核心转码函数
     * 步骤如下：
     * - 从原视频文件中提取轨道数据
     * - 将数据写入解码器
     * - 将解码出的帧渲染到编码器的输入
     * - 从编码器取出数据并写入Muxer
     */

    public final void transcodeLoop() {

        // Set only when an encoder output carries END_OF_STREAM, which ends the outer loop.
        boolean outputDone = false;

        // Set once an EOS buffer has been queued to the decoder; afterwards no more input is read.
        boolean inputDone = false;


        // Counters that are only logged at the end; lastPTS holds the last timestamp written to
        // the muxer and keeps output timestamps rising.
        int inputChunk = 0;
        int outputCount = 0;
        long lastPTS = 0L;

        // 获取输入和解码缓冲区
        ByteBuffer[] decoderInputBuffers = null;
        ByteBuffer[] encoderOutputBuffers = null;
        // Before API 21 buffers come from these arrays; later releases fetch them by index
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            decoderInputBuffers = mDecoder.getInputBuffers();
            encoderOutputBuffers = mEncoder.getOutputBuffers();
        }

        // 解码循环
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Ten microseconds, so every dequeue is practically a poll and the loop spins between
        // decoder input and output.
        long timeoutUs = 10;    // 默认超时等待数据时间
        // Difference between the first key frame inside the window and the requested trim start;
        // it shifts the cutoff used when timing rendered frames.
        long firstVertualTS = 0L;
        // True from the first key frame inside the window until the closing frame past the window
        // has been written; only while true are frames written to the muxer.
        boolean shouldRecode = false;

        while (!outputDone) {
            Log.v(TAG, "-----edit loop-----");

            // 读取数据到解码器
            if (!inputDone) {
                int index = -1;
                try {
                    // A failed dequeue leaves index at -1 and is treated like no free buffer.
                    index = mDecoder.dequeueInputBuffer(timeoutUs);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (index > -1) {
                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        buffer = decoderInputBuffers[index];
                        buffer.clear();
                    } else {
                        buffer = mDecoder.getInputBuffer(index);
                    }

                    int size = 0;
                    try {
                        // If reading throws, size stays 0 and an empty buffer is queued with the
                        // current sample time.
                        size = mExtractor.readSampleData(buffer, 0);
                    } catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    }

                    // A negative size means the extractor has no more samples, so an empty
                    // END_OF_STREAM buffer is queued.
                    if (size < 0) {
                        mDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                        log(TAG, "sent input EOS ！！！！");
                    } else {
                        long presentationTimeUs = mExtractor.getSampleTime();
                        // 到达裁剪末端时，以该帧结束解码器输入
                        if (presentationTimeUs >= job.trimEndUs) {
                            mDecoder.queueInputBuffer(index, 0, size, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            log(TAG, "submitted frame " + inputChunk + " to dec, size = " + size + ", presentationTimeUs = " + presentationTimeUs + ", flag = " + 4);
                            log(TAG, "解析到裁剪末端，sent input EOS，停止解析原视频 ！！！！");
                            inputDone = true;
                        } else {
                            mDecoder.queueInputBuffer(index, 0, size, presentationTimeUs, mExtractor.getSampleFlags());
                            log(TAG, "submitted frame " + inputChunk + " to dec, size = " + size + ", presentationTimeUs = " + presentationTimeUs + ", flag = " + mExtractor.getSampleFlags());
                        }
                        inputChunk++;
                        // Advancing only after queuing keeps getSampleTime and readSampleData on
                        // the same sample.
                        mExtractor.advance();
                    }
                } else {
                    log(TAG, "input buffer not available");
                }
            }

            boolean decoderOutputAvailable = true;
            boolean encoderOutputAvailable = true;
            // Drains the encoder first and polls the decoder only when the encoder has nothing;
            // the loop ends once both report INFO_TRY_AGAIN_LATER, returning to feed more input.
            while (decoderOutputAvailable || encoderOutputAvailable) {
                // start writing video data to mMuxer

                // If dequeueOutputBuffer throws, the transcode stops and the caller reports the
                // error. The decoder dequeue below behaves the same way.
                int outBufferId = mEncoder.dequeueOutputBuffer(info, timeoutUs);
                if (outBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {

                    encoderOutputAvailable = false;
                    Log.v(TAG, "no output from encoder available");

                } else if (outBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        encoderOutputBuffers = mEncoder.getOutputBuffers();
                    }
                    log(TAG, "encoder output buffers changed");

                } else if (outBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder reports its format once before its first data; the muxer video
                    // track is added and the muxer started here, with the audio track already
                    // added in prepareDecoder.
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    log(TAG, "encoder output format changed: " + newFormat + " Muxer start !!!!!");

                    if (muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    formatCallback.onFormatChanged(newFormat);
                    videoTrackIndex = mMuxer.addTrack(newFormat);
                    mMuxer.start();
                    muxerStarted = true;

                } else if (outBufferId < 0) {
                    throw new RuntimeException("unexpected result from encoder.dequeueOutputBuffer: " + outBufferId);
                } else {
                    ByteBuffer outBuf;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        outBuf = encoderOutputBuffers[outBufferId];
                    } else {
                        outBuf = mEncoder.getOutputBuffer(outBufferId);
                    }
                    if (outBuf == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outBufferId + " was null");
                    }

                    // Codec config data is not written as a sample; zeroing size skips the write
                    // below while the buffer is still released.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        log(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        info.size = 0;
                    }

                    if (info.size != 0) {
                        // Restricts the buffer to the valid range that writeSampleData reads.
                        outBuf.position(info.offset);
                        outBuf.limit(info.offset + info.size);
                        // Encoder timestamps are compared with the trim window; frames before the
                        // first key frame inside the window are dropped.
                        long presentationTimeUs = info.presentationTimeUs;


                        /**
                         * -------------------------------- 裁剪视频编辑逻辑 ---------------------------------
                         */

                        if (presentationTimeUs >= job.trimStartUs && presentationTimeUs <= job.trimEndUs) {
                            // Example: trimStartUs 2000000, trimEndUs 6000000 and a frame at
                            // 4000000 give (4000000 - 2000000) / 6000000, about 0.33.
                            listener.onProgress((presentationTimeUs - job.trimStartUs) * 1f / job.trimEndUs, job.totalDuration);
                            // 判断是否为关键帧，从关键帧开始写入，确保目标区域的数据可以正常解码
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0)
                                    || (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0
                            ) {
                                // Only the first key frame in the window moves the start. Example:
                                // requested start 2000000 and first key frame at 2100000 give
                                // firstVertualTS 100000 and trimStartUs 2100000; the moved start
                                // is also used later by copyAudioSamples.
                                if (!shouldRecode) {
                                    // 校正开始时间戳，同时计算开始时间和实际的时间差值
                                    firstVertualTS = info.presentationTimeUs - job.trimStartUs;
                                    job.trimStartUs = info.presentationTimeUs;
                                    log("TrimVideo", "校正裁剪时间戳开始时间：" + info.presentationTimeUs + ", 与预期开始时间差值为：" + firstVertualTS);
                                    shouldRecode = true;
                                }
                                log("TrimVideo", "当前数据帧为关键帧");
                            } else {
                                // Non-key frames are only logged here; once shouldRecode is set
                                // they are still written below.
                                switch (info.flags) {
                                    case MediaCodec.BUFFER_FLAG_END_OF_STREAM:
                                        Log.e("TrimVideo", "帧异常，当前数据帧不为关键帧, flags 类型为 : BUFFER_FLAG_END_OF_STREAM");
                                        break;
                                    case MediaCodec.BUFFER_FLAG_CODEC_CONFIG:
                                        Log.e("TrimVideo", "帧异常，当前数据帧不为关键帧, flags 类型为 : BUFFER_FLAG_CODEC_CONFIG");
                                        break;
                                    case MediaCodec.BUFFER_FLAG_PARTIAL_FRAME:
                                        Log.e("TrimVideo", "帧异常，当前数据帧不为关键帧, flags 类型为 : BUFFER_FLAG_PARTIAL_FRAME");
                                        break;
                                    default:
                                        Log.e("TrimVideo", "帧异常，当前数据帧不为关键帧, flags 类型为 : Unknow buffer flag type, flags = " + info.flags);
                                        break;
                                }
                            }
                            if (shouldRecode) {
                                // Rebases to the moved start and forces strictly rising values.
                                // Example: the first key frame rebases to 0, which is not above
                                // lastPTS 0, so it is written at 1.
                                info.presentationTimeUs = info.presentationTimeUs - job.trimStartUs;
                                if (info.presentationTimeUs <= lastPTS) {
                                    info.presentationTimeUs = lastPTS + 1;
                                }

                                lastPTS = info.presentationTimeUs;
                                log(TAG, " ----写入数据到 Muxer 中：" + "mVideoTrackIndex: " + videoTrackIndex
                                        + ", size = " + info.size + ", presentationTimeUs = " + info.presentationTimeUs + "-----");
                                mMuxer.writeSampleData(videoTrackIndex, outBuf, info);
                                Log.w("TrimVideo", "裁剪数据录入ing, 开始写入时间戳为: " + info.presentationTimeUs + " 的数据到Muxer");
                            }
                        } else if (shouldRecode) {
                            // The first encoded frame past the window closes the output: trimEndUs
                            // becomes its timestamp, which copyAudioSamples then uses as the audio
                            // end, and it is written with a rebased, rising timestamp.
                            job.trimEndUs = presentationTimeUs;
                            info.presentationTimeUs = presentationTimeUs - job.trimStartUs;
                            if (info.presentationTimeUs <= lastPTS) {
                                info.presentationTimeUs = lastPTS + 1;
                            }
                            lastPTS = info.presentationTimeUs;
                            // Setting END_OF_STREAM here also makes outputDone true below, ending
                            // the loop even while the encoder holds more frames.
                            info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            log(TAG, " ----写入数据到 Muxer 中：" + "mVideoTrackIndex: " + videoTrackIndex
                                    + ", size = " + info.size + ", presentationTimeUs = " + info.presentationTimeUs + "-----");
                            mMuxer.writeSampleData(videoTrackIndex, outBuf, info);
                            Log.w("TrimVideo", "裁剪数据录入结束, 结尾帧时间戳为: " + info.presentationTimeUs);
                            shouldRecode = false;
                        }


                        // Counts every non-empty encoder output, including dropped ones.
                        outputCount++;
                        log(TAG, "encoder output " + info.size + " bytes");
                    }

                    // Checked after a data buffer only, and the buffer is always handed back to
                    // the encoder.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    mEncoder.releaseOutputBuffer(outBufferId, false);
                }

                // Any encoder result other than INFO_TRY_AGAIN_LATER loops back to the encoder, so
                // the decoder is polled only when the encoder is drained.
                if (outBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i(TAG, " 编码器数据处理成功，继续从解码器取数据 ");
                    continue;
                }


                // 解码器状态异常时中止转码
                int outputBufIndex = mDecoder.dequeueOutputBuffer(info, timeoutUs);
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    log(TAG, "no output from decoder available");
                    decoderOutputAvailable = false;
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    log(TAG, "decoder output buffers changed (we don't care)");
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mDecoder.getOutputFormat();
                    log(TAG, "decoder output format changed: " + newFormat);
                } else if (outputBufIndex < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputBufIndex);
                } else {
                    log(TAG, "surface decoder given buffer " + outputBufIndex + " (size=" + info.size + ")");
                    // An empty buffer is released without rendering, so no frame callback is
                    // awaited for it.
                    boolean rendered = (info.size != 0);

                    // 渲染帧，在这里处理帧数据，并发送到编码器
                    mDecoder.releaseOutputBuffer(outputBufIndex, rendered);
                    if (rendered) {
                        log(TAG, "awaiting frame");
                        awaitFrameAvailable();
                        // Frame time in ms is the offset plus time since the moved start, capped
                        // just below the end. Example: offset 0, trimStartUs 2100000, trimEndUs
                        // 6000000, firstVertualTS 100000: a frame at 3100000 gives 1000, one past
                        // 6100000 gives 4000 - 1 = 3999.
                        if (info.presentationTimeUs > job.trimEndUs + firstVertualTS) {
                            setFrameTimeMs((long) (getPresentationTime() + ((job.trimEndUs + firstVertualTS) - job.trimStartUs) / 1000f - 1));
                        } else {
                            setFrameTimeMs((long) (getPresentationTime() + (info.presentationTimeUs - job.trimStartUs) / 1000f));
                        }
                        log(TAG, " 解码数据处理完成，通过swapBuffers发送给编码器：presentationTimeUs = " + info.presentationTimeUs * 1000);
                        // Timestamps in microseconds times 1000 give nanoseconds; the encoder sees
                        // these as input times.
                        swapBuffers(info.presentationTimeUs * 1000);
                    }

                    // Forwarding the decoder EOS lets the encoder emit its own EOS, which ends the
                    // outer loop if the closing-frame branch has not already done so.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // forward decoder EOS to mEncoder
                        log(TAG, "signaling input EOS");
                        try {
                            mEncoder.signalEndOfInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        Log.i(TAG, " inputChunk--> " + inputChunk + " outputCount--> " + outputCount);
        log(TAG, " ----解编码结束，准备关闭Muxer---- ");
    }

    /**
     * 按格式查找解码器并配置，失败时逐个尝试支持该格式的解码器
     *
     * @param trackIndex 视频轨道序号
     * @throws IOException
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void configureDecoderFromList(int trackIndex) throws IOException {
        // Reads a fresh track format from the extractor, so the clamped width and height set in
        // prepareDecoder are not part of it.
        MediaFormat trackFormat = mExtractor.getTrackFormat(trackIndex);
        trackFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            trackFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        }
        // ALL_CODECS lists every codec on the device.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        try {
            // Any exception from the lookup, the creation or the configure falls through to the
            // scan below.
            mDecoder = MediaCodec.createByCodecName(mediaCodecList.findDecoderForFormat(trackFormat));
            mDecoder.configure(trackFormat, mOutputSurface, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDecoder.release();
            // Scans the list in order, skipping encoders and codecs whose capabilities lack the
            // MIME type or reject the format; the first codec that configures returns.
            for (int i = 0; i < mediaCodecList.getCodecInfos().length; i++) {
                MediaCodecInfo codecInfo = mediaCodecList.getCodecInfos()[i];
                //编码器过滤
                if (codecInfo.isEncoder()) {
                    continue;
                }
                try {
                    // getCapabilitiesForType throws IllegalArgumentException for an unsupported
                    // type; that is caught below and the codec skipped.
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(trackFormat.getString(MediaFormat.KEY_MIME));
                    if (codecCapabilities == null)
                        continue;
                    if (!codecCapabilities.isFormatSupported(trackFormat))
                        continue;

                    try {
                        mDecoder = MediaCodec.createByCodecName(codecInfo.getName());
                        Log.i(TAG, " 尝试配置解码器---> " + codecInfo.getName());
                        mDecoder.configure(trackFormat, mOutputSurface, null, 0);
                        return;
                    } catch (Exception ie) {
                        ie.printStackTrace();
                        mDecoder.release();
                        // A configure failure is rethrown only when it happens at the last list
                        // entry; earlier failures move on to the next codec.
                        if (i == mediaCodecList.getCodecInfos().length - 1) {
                            Log.e(TAG, " 所有解码器都配置失败，抛出异常 ");
                            throw ie;
                        }
                    }
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 遍历编解码器列表，用第一个支持该 MIME 类型的解码器进行配置
     */
    public final void configureDecoderByType(MediaFormat trackFormat) throws IOException {
        // Configures the first decoder that lists the track's MIME type, compared without case,
        // and stops at the first success.
        boolean configRet = false;
        String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            //编码器过滤
            if (mediaCodecInfo.isEncoder()) {
                continue;
            }
            try {
                for (String type : mediaCodecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(trackMime)) {
                        mDecoder = MediaCodec.createByCodecName(mediaCodecInfo.getName());
                        mDecoder.configure(trackFormat, mOutputSurface, null, 0);
                        configRet = true;
                        break;
                    }
                }
                if (configRet) {
                    break;
                }
            } catch (Exception e) {
                // A failing codec is released and the scan goes on; the exception is rethrown only
                // when it happens at the last codec index.
                e.printStackTrace();
                mDecoder.release();
                if (i == MediaCodecList.getCodecCount() - 1) {
                    throw e;
                }
            }
        }
    }

    /**
     * 将裁剪范围内的音频数据写入 Muxer
     */
    @SuppressLint("WrongConstant")
    public final void copyAudioSamples() {
        // Copies audio samples in the job's window, whose bounds transcodeLoop has moved, straight
        // from the extractor into the muxer without re-encoding.
        Log.i(TAG, " 开始写入音轨 ");
        // Without an audio track the extractor is released and nothing is written.
        if (mAudioSourceTrackIndex == -1) {
            mExtractor.release();
            return;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(mAudioMaxInputSize);
        // Deselecting every other track makes readSampleData return only audio samples; the seek
        // starts at the sync sample at or before the moved trimStartUs.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            if (i != mAudioSourceTrackIndex) {
                mExtractor.unselectTrack(i);
            }
        }
        mExtractor.selectTrack(mAudioSourceTrackIndex);
        mExtractor.seekTo(job.trimStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        long lastEncodeTime = 0;
        mBufferInfo.presentationTimeUs = 0;
        // This local shadows the field; -1 marks that the first in-window audio sample has not
        // been seen, and that sample's time becomes audio zero. Example: first sample at 2112000
        // is written at 0, the next at 2133333 at 21333.
        long presentationTime = -1;
        int sampleSize;
        while (true) {
            try {
                // One sample at a time is read into a buffer sized mAudioMaxInputSize; a negative
                // size means no more samples, and a read exception also ends the copy.
                sampleSize = mExtractor.readSampleData(byteBuffer, 0);
                if (sampleSize < 0) {
                    break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, " readSampleData 抛出异常！！！！");
                break;
            }


            mBufferInfo.offset = 0;
            mBufferInfo.size = sampleSize;
            mBufferInfo.flags = mExtractor.getSampleFlags();
            mBufferInfo.presentationTimeUs = mExtractor.getSampleTime();

            // Samples before the window are skipped but the extractor still advances; the first
            // sample past trimEndUs stops the copy.
            if (mBufferInfo.presentationTimeUs >= job.trimStartUs && mBufferInfo.presentationTimeUs <= job.trimEndUs) {

                if (presentationTime == -1) {
                    presentationTime = mBufferInfo.presentationTimeUs;
                    log("TrimVideo", "校正音频开始时间戳为：" + presentationTime);
                }
                mBufferInfo.presentationTimeUs -= presentationTime;
                // A timestamp below the last one written is raised to it, so audio timestamps
                // never go backwards.
                if (mBufferInfo.presentationTimeUs < lastEncodeTime) {
                    Log.e("TrimVideo", "时间戳小于上一帧，原因未知，presentationTimeUs = " + mBufferInfo.presentationTimeUs + "，lastTimeUs = " + lastEncodeTime);
                    mBufferInfo.presentationTimeUs = lastEncodeTime;
                } else {
                    lastEncodeTime = mBufferInfo.presentationTimeUs;
                }
                Log.w("TrimVideo", "录入音频数据，当前写入数据的时间戳为: " + mBufferInfo.presentationTimeUs);
                // The muxer reads sampleSize bytes from offset 0 of the shared buffer, which the
                // next read refills.
                mMuxer.writeSampleData(mAudioMuxerTrackIndex, byteBuffer, mBufferInfo);
            } else if (mBufferInfo.presentationTimeUs > job.trimEndUs) {
                Log.w("TrimVideo", "超过裁剪范围，录入音频数据结束 !");
                break;
            }
            // advance returns false when no samples remain, which ends the copy.
            if (!mExtractor.advance()) {
                break;
            }
        }

        mExtractor.unselectTrack(mAudioMuxerTrackIndex);
        mExtractor.release();
    }
}
