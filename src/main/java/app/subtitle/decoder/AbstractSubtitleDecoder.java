/*
 * Pools subtitle input and output buffers and releases decoded subtitles in timestamp order once
 * the position reaches them. Callers take one input buffer at a time with dequeueInputBuffer and
 * return it with queueInputBuffer, which numbers it and places it in a priority queue.
 * dequeueOutputBuffer decodes each due buffer through the subclass's decodeInputBuffer, hasOutput
 * and createSubtitle, and fills a pooled output buffer with the first result. Output buffers come
 * back through ReleasableOutputBuffer.release, and flush returns queued and pending input buffers
 * and resets position and numbering.
 */
package app.subtitle.decoder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class AbstractSubtitleDecoder implements SubtitleDecoder {


    /**
     * Ordered by SubtitleInputBuffer.compareTo, so poll yields the earliest time first, equal
     * times in queueing order, and end-of-stream last.
     */
    public final PriorityQueue<SubtitleInputBuffer> queuedInputBuffers = new PriorityQueue<>();


    public long positionUs;


    /**
     * Handed out by queueInputBuffer as each buffer's sequenceNumber; flush resets it to 0.
     */
    public long nextSubtitleEventIndex;

    /** Creates a new instance. */
    public AbstractSubtitleDecoder() {
        // Initialize the available input buffer queue.
        for (int i = 0; i < 10; i++) {
            // Ten input and two output buffers are created here; when a pool is empty, the
            // matching dequeue method returns null.
            availableInputBuffers.add(new SubtitleInputBuffer());
        }

        // Initialize the available output buffer queue.
        for (int i = 0; i < 2; i++) {
            availableOutputBuffers.add(new ReleasableOutputBuffer(this::releaseOutputBuffer));
        }
    }

    @Override
    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public void flush() {
        // Output buffers already handed out stay with their holders and return only through
        // release.
        nextSubtitleEventIndex = 0;
        positionUs = 0;

        // Flush queued input buffers back into available input buffers.
        while (!queuedInputBuffers.isEmpty()) {
            releaseInputBuffer(Util.castNonNull(queuedInputBuffers.poll()));
        }
        // Flush pending input buffer.
        SubtitleInputBuffer pendingInputBuffer = this.pendingInputBuffer;
        if (pendingInputBuffer != null) {
            releaseInputBuffer(pendingInputBuffer);
            this.pendingInputBuffer = null;
        }

    }

    @Override
    public void release() {
        // Do nothing.
    }


    public final ArrayDeque<SubtitleInputBuffer> availableInputBuffers = new ArrayDeque<>();


    @Nullable public SubtitleInputBuffer pendingInputBuffer;

    @Override
    @Nullable
    public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
        // Only one input buffer may be out at a time. It must come back through queueInputBuffer or flush
        // before dequeueInputBuffer is called again.
        Assertions.checkState(pendingInputBuffer == null);
        if (availableInputBuffers.isEmpty()) {
            return null;
        }
        pendingInputBuffer = availableInputBuffers.pollFirst();
        return pendingInputBuffer;
    }

    @Override
    public void queueInputBuffer(com.google.android.exoplayer2.text.SubtitleInputBuffer inputBuffer) throws SubtitleDecoderException {
        Assertions.checkArgument(inputBuffer == pendingInputBuffer);
        SubtitleInputBuffer subtitleInputBuffer = (SubtitleInputBuffer) inputBuffer;
        if (subtitleInputBuffer.isDecodeOnly()) {
            // Discarded readahead buffers can't be reused.
            releaseInputBuffer(subtitleInputBuffer);
        } else {
            // Three buffers queued at the same time get 0, 1 and 2 and leave the queue in that
            // order.
            subtitleInputBuffer.sequenceNumber = nextSubtitleEventIndex++;
            queuedInputBuffers.add(subtitleInputBuffer);
        }
        pendingInputBuffer = null;
    }

    public final void releaseInputBuffer(SubtitleInputBuffer inputBuffer) {
        inputBuffer.clear();
        availableInputBuffers.add(inputBuffer);
    }

    public final ArrayDeque<SubtitleOutputBuffer> availableOutputBuffers = new ArrayDeque<>();

    @Override
    @Nullable
    public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
        if (availableOutputBuffers.isEmpty()) {
            return null;
        }

        // Each pass removes one due buffer, and buffers that decode to nothing return to the pool
        // while the loop continues. With positionUs 5000 and buffers at 1000, 3000 and 7000, the
        // first two may be consumed in one call while 7000 stays queued.
        while (!queuedInputBuffers.isEmpty()
                && Util.castNonNull(queuedInputBuffers.peek()).timeUs <= positionUs) {
            SubtitleInputBuffer subtitleInputBuffer = Util.castNonNull(queuedInputBuffers.poll());
            // An end-of-stream buffer produces an output buffer flagged with 4 and carrying no
            // subtitle.
            if (subtitleInputBuffer.isEndOfStream()) {
                SubtitleOutputBuffer outputBuffer = Util.castNonNull(availableOutputBuffers.pollFirst());
                outputBuffer.addFlag(4);
                releaseInputBuffer(subtitleInputBuffer);
                return outputBuffer;
            }
            decodeInputBuffer(subtitleInputBuffer);
            if (hasOutput()) {
                Subtitle subtitle = createSubtitle();
                SubtitleOutputBuffer outputBuffer = Util.castNonNull(availableOutputBuffers.pollFirst());
                // The output carries the input's time and Long.MAX_VALUE as the subsample offset;
                // only one output is returned per call even when more buffers are due.
                outputBuffer.setContent(subtitleInputBuffer.timeUs, subtitle, Long.MAX_VALUE);
                releaseInputBuffer(subtitleInputBuffer);
                return outputBuffer;
            } else {
                releaseInputBuffer(subtitleInputBuffer);
            }
        }

        return null;
    }


    /**
     * Takes a pooled output buffer directly, without decoding; it returns to the pool only through
     * release.
     */
    @Nullable
    public final SubtitleOutputBuffer getAvailableOutputBuffer() {
        return availableOutputBuffers.pollFirst();
    }


    public final long getPositionUs() {
        return positionUs;
    }


    /**
     * Called after each decodeInputBuffer; true makes dequeueOutputBuffer call createSubtitle and
     * return an output buffer for that input.
     */
    public abstract boolean hasOutput();


    public abstract Subtitle createSubtitle();


    /**
     * Reached through ReleasableOutputBuffer.release(). With only 2 output buffers,
     * dequeueOutputBuffer returns null
     * until one is released here.
     */
    public void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);
    }

    /**
     * Decodes the specified input buffer. After returning, {@link #hasOutput} is called to check if
     * the decode produced any subtitles.
     */
    public abstract void decodeInputBuffer(com.google.android.exoplayer2.text.SubtitleInputBuffer inputBuffer);

    /**
     * Output buffer whose release hands it back, through releaseOutputBuffer, to the decoder that
     * created it.
     */
    public static final class ReleasableOutputBuffer extends SubtitleOutputBuffer {

        public ReleasableOutputBuffer(DecoderOutputBuffer.Owner<ReleasableOutputBuffer> releaseCallback) {
            this.releaseCallback = releaseCallback;
        }

        @Override
        public final void release() {
            releaseCallback.releaseOutputBuffer(this);
        }

        public DecoderOutputBuffer.Owner<ReleasableOutputBuffer> releaseCallback;
    }

    public static final class SubtitleInputBuffer extends com.google.android.exoplayer2.text.SubtitleInputBuffer
            implements Comparable<SubtitleInputBuffer> {

        public long sequenceNumber;

        @Override
        public int compareTo(SubtitleInputBuffer other) {
            // End-of-stream buffers sort after all others. The rest sort by time, then by
            // sequenceNumber.
            if (isEndOfStream() != other.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            // For two buffers at 1000 with sequence numbers 3 and 5, delta becomes -2 and the
            // first sorts earlier; only the sign of delta is returned.
            long delta = timeUs - other.timeUs;
            if (delta == 0) {
                delta = sequenceNumber - other.sequenceNumber;
                if (delta == 0) {
                    return 0;
                }
            }
            return delta > 0 ? 1 : -1;
        }
    }
}
