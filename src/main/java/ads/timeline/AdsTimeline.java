package ads.timeline;

import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import forwarding.CompatUtils;

/**
 * A {@link Timeline} for ad playbacks.
 *
 * <p>The {@link AdPlaybackState} provided to the constructor is set on each
 * {@link Timeline.Period} obtained from {@link #getPeriod(int, Timeline.Period, boolean)}.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class AdsTimeline extends CompatUtils {

  public final AdPlaybackState adPlaybackState;

  /**
   * Creates a new ads timeline wrapping {@code contentTimeline}.
   *
   * @param contentTimeline The timeline of the content.
   * @param adPlaybackState The state of the ad playback.
   */
  public AdsTimeline(Timeline contentTimeline, AdPlaybackState adPlaybackState) {
    super(contentTimeline);
    // Construction requires the content timeline's i() and p() to both be 1.
    com.google.android.exoplayer2.util.a_2.g(contentTimeline.i() == 1);
    com.google.android.exoplayer2.util.a_2.g(contentTimeline.p() == 1);
    this.adPlaybackState = adPlaybackState;
  }

  @Override
  public Timeline.Period getPeriod(
      int periodIndex, Timeline.Period period, boolean setIds) {
    // The wrapped timeline fills the period first; the override then reads and replaces its
    // duration.
    timeline.getPeriod(periodIndex, period, setIds);

    long durationUs = period.d;
    // The sentinel is Long.MIN_VALUE + 1 and is matched exactly; any other duration is kept.
    if (durationUs == -9223372036854775807L) {
      // Unset duration falls back to the value held by the ad playback state
      durationUs =
          adPlaybackState.d;
    }

    // The same period object is refilled and returned, now carrying this timeline's ad playback
    // state.
    period.set(period.a, period.b, period.c_3,
        durationUs, period.m(), adPlaybackState,
        period.f);
    return period;
  }

}
