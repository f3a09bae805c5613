package app.subtitle.decoder;

import java.util.Collections;
import java.util.List;

/** Subtitle with a single event at time zero that holds a fixed list of cues. */
public final class StaticSubtitle implements s6.c {

    /** List of cues. */
    public final List<com.google.android.exoplayer2.text.a_2> cues;

    public StaticSubtitle(List<com.google.android.exoplayer2.text.a_2> cues) {
        this.cues = cues;
    }

    @Override
    public int d() {
        return 1;
    }

    @Override
    public long b(int index) {
        com.google.android.exoplayer2.util.a_2.a(index == 0);
        return 0;
    }

    @Override
    public int a(long timeUs) {
        // Returns 0, the only event, for times before zero, and -1 from time zero on.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List<com.google.android.exoplayer2.text.a_2> c(long timeUs) {
        // The cues hold from time zero on. Before that, the result is empty.
        return timeUs >= 0 ? cues : Collections.emptyList();
    }
}
