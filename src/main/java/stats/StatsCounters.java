/*
 * Groups six separate counters for hits, misses, loads, evictions, expirations and writes, each
 * obtained from LongAddables.a().
 */
package stats;

import com.google.common.cache.LongAddables;

public final class StatsCounters {


  public final LongCounter hitCount = LongAddables.a();
  public final LongCounter missCount = LongAddables.a();
  public final LongCounter loadCount = LongAddables.a();
  public final LongCounter evictionCount = LongAddables.a();
  public final LongCounter expirationCount = LongAddables.a();
  public final LongCounter writeCount = LongAddables.a();

}
