package app.subtitle.decoder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.util.j;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import s6.d;
import s6.g_2;

/**
 * Pools 10 input buffers and 2 output buffers. Queued input is kept ordered by time, then by
 * arrival, and is decoded only once its time is at or before positionUs.
 */
public abstract class AbstractSubtitleDecoder implements d {


    public final PriorityQueue<SubtitleInputBuffer> queuedInputBuffers = new PriorityQueue<>();


    public long positionUs;


    /**
     * Stamped on each queued buffer so buffers with equal times decode in arrival order. Resetting
     * it in flush is allowed only because the queue is emptied there too.
     */
    public long nextSubtitleEventIndex;

    /** Creates a new instance. */
    public AbstractSubtitleDecoder() {
        // Initialize the available input buffer queue.
        for (int i = 0; i < 10; i++) {
            availableInputBuffers.add(new SubtitleInputBuffer());
        }

        // Initialize the available output buffer queue.
        for (int i = 0; i < 2; i++) {
            availableOutputBuffers.add(new ReleasableOutputBuffer(this::releaseOutputBuffer));
        }
    }

    @Override
    public void a(long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public void flush() {
        nextSubtitleEventIndex = 0;
        positionUs = 0;

        // Flush queued input buffers back into available input buffers.
        while (!queuedInputBuffers.isEmpty()) {
            releaseInputBuffer(j.j(queuedInputBuffers.poll()));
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
    public s6.f c() throws SubtitleDecoderException {
        // Only one input buffer may be out at a time. It must come back through d or flush before
        // c is called again.
        com.google.android.exoplayer2.util.a_2.g(pendingInputBuffer == null);
        if (availableInputBuffers.isEmpty()) {
            // All 10 input buffers are queued or pending, so null tells the caller to retry later.
            return null;
        }
        pendingInputBuffer = availableInputBuffers.pollFirst();
        return pendingInputBuffer;
    }

    @Override
    public void d(s6.f inputBuffer) throws SubtitleDecoderException {
        com.google.android.exoplayer2.util.a_2.a(inputBuffer == pendingInputBuffer);
        SubtitleInputBuffer subtitleInputBuffer = (SubtitleInputBuffer) inputBuffer;
        if (subtitleInputBuffer.j()) {
            // Discarded readahead buffers can't be reused.
            releaseInputBuffer(subtitleInputBuffer);
        } else {
            subtitleInputBuffer.sequenceNumber = nextSubtitleEventIndex++;
            queuedInputBuffers.add(subtitleInputBuffer);
        }
        pendingInputBuffer = null;
    }

    public final void releaseInputBuffer(SubtitleInputBuffer inputBuffer) {
        inputBuffer.f();
        availableInputBuffers.add(inputBuffer);
    }

    public final ArrayDeque<g_2> availableOutputBuffers = new ArrayDeque<>();

    @Override
    @Nullable
    public g_2 b() throws SubtitleDecoderException {
        // Checked before any input is polled, so a due buffer is never consumed without an output
        // buffer to hold its result.
        if (availableOutputBuffers.isEmpty()) {
            return null;
        }

        while (!queuedInputBuffers.isEmpty()
                && j.j(queuedInputBuffers.peek()).e <= positionUs) {
            SubtitleInputBuffer subtitleInputBuffer = j.j(queuedInputBuffers.poll());
            // A buffer with k() set produces an output buffer flagged with 4 and carrying no
            // subtitle.
            if (subtitleInputBuffer.k()) {
                g_2 outputBuffer = j.j(availableOutputBuffers.pollFirst());
                outputBuffer.e(4);
                releaseInputBuffer(subtitleInputBuffer);
                return outputBuffer;
            }
            decodeInputBuffer(subtitleInputBuffer);
            // When a decode yields nothing, the buffer is recycled and the loop moves on to the
            // next due buffer.
            if (hasOutput()) {
                s6.c subtitle = createSubtitle();
                g_2 outputBuffer = j.j(availableOutputBuffers.pollFirst());
                outputBuffer.o(subtitleInputBuffer.e, subtitle, Long.MAX_VALUE);
                releaseInputBuffer(subtitleInputBuffer);
                return outputBuffer;
            } else {
                releaseInputBuffer(subtitleInputBuffer);
            }
        }

        return null;
    }


    @Nullable
    public final g_2 getAvailableOutputBuffer() {
        return availableOutputBuffers.pollFirst();
    }


    public final long getPositionUs() {
        return positionUs;
    }


    public abstract boolean hasOutput();


    public abstract s6.c createSubtitle();


    /**
     * Reached through ReleasableOutputBuffer.n(). With only 2 output buffers, b() returns null
     * until one is released here.
     */
    public void releaseOutputBuffer(g_2 outputBuffer) {
        outputBuffer.f();
        availableOutputBuffers.add(outputBuffer);
    }

    /**
     * Decodes the specified input buffer. After returning, {@link #hasOutput} is called to check if
     * the decode produced any subtitles.
     */
    public abstract void decodeInputBuffer(s6.f inputBuffer);

    public static final class ReleasableOutputBuffer extends g_2 {

        public ReleasableOutputBuffer(k5.e_2.a_2<ReleasableOutputBuffer> releaseCallback) {
            this.releaseCallback = releaseCallback;
        }

        @Override
        public final void n() {
            releaseCallback.a(this);
        }

        public k5.e_2.a_2<ReleasableOutputBuffer> releaseCallback;
    }

    public static final class SubtitleInputBuffer extends s6.f
            implements Comparable<SubtitleInputBuffer> {

        public long sequenceNumber;

        @Override
        public int compareTo(SubtitleInputBuffer other) {
            // Buffers with k() set sort after all others. The rest sort by e, then by
            // sequenceNumber.
            if (k() != other.k()) {
                return k() ? 1 : -1;
            }
            long delta = e - other.e;
            if (delta == 0) {
                delta = sequenceNumber - other.sequenceNumber;
                if (delta == 0) {
                    return 0;
                }
            }
            // Returns the sign rather than casting delta to int, since a cast would drop high
            // bits. For example, a delta of 2^32 would cast to 0.
            return delta > 0 ? 1 : -1;
        }
    }
}
