package app.subtitle.decoder;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/** Subtitle with a single event at time zero that holds a fixed list of cues. */
public final class StaticSubtitle implements Subtitle {

    /** List of cues. */
    public final List<Cue> cues;

    public StaticSubtitle(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index == 0);
        return 0;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Returns 0, the only event, for times before zero, and -1 from time zero on.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // The cues hold from time zero on. Before that, the result is empty.
        return timeUs >= 0 ? cues : Collections.emptyList();
    }
}
