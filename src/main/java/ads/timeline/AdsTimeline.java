package ads.timeline;

import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.util.Assertions;

/**
 * A {@link Timeline} for ad playbacks.
 *
 * <p>The {@link AdPlaybackState} provided to the constructor is set on each
 * {@link Timeline.Period} obtained from {@link #getPeriod(int, Timeline.Period, boolean)}.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class AdsTimeline extends ForwardingTimeline {

  public final AdPlaybackState adPlaybackState;

  /**
   * Creates a new ads timeline wrapping {@code contentTimeline}.
   *
   * @param contentTimeline The timeline of the content.
   * @param adPlaybackState The state of the ad playback.
   */
  public AdsTimeline(Timeline contentTimeline, AdPlaybackState adPlaybackState) {
    super(contentTimeline);
    // Construction requires the content timeline to hold one period and one window.
    Assertions.checkState(contentTimeline.getPeriodCount() == 1);
    Assertions.checkState(contentTimeline.getWindowCount() == 1);
    this.adPlaybackState = adPlaybackState;
  }

  @Override
  public Timeline.Period getPeriod(
      int periodIndex, Timeline.Period period, boolean setIds) {
    // The wrapped timeline fills the period first; the override then reads and replaces its
    // duration.
    timeline.getPeriod(periodIndex, period, setIds);

    long durationUs = period.durationUs;
    // The sentinel is Long.MIN_VALUE + 1 and is matched exactly; any other duration is kept.
    if (durationUs == -9223372036854775807L) {
      // Unset duration falls back to the value held by the ad playback state
      durationUs =
          adPlaybackState.contentDurationUs;
    }

    // The same period object is refilled and returned, now carrying this timeline's ad playback
    // state.
    period.set(period.id, period.uid, period.windowIndex,
        durationUs, period.getPositionInWindowUs(), adPlaybackState,
        period.isPlaceholder);
    return period;
  }

}
