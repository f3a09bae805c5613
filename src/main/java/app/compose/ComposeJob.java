/*
 * Bundles the inputs of one compose run. The constructor reads the source metadata once and fixes
 * the duration and trim end from it, while width and height stay 0 until the caller sets them.
 */
package app.compose;

import android.net.Uri;

import java.io.File;

import app.media2.MediaFileInfo;
import app.obnetro.VideoMetadataReader;
import app.render.filter.GlFilter;

/**
 * One compose run: the base video drawn through a filter into an output file of the given size.
 * The trim window starts at 0 and ends at the source's duration.
 */
public class ComposeJob {
    public final String sourcePath;
    public final String outputPath;
    public final GlFilter filter;
    public final MediaFileInfo sourceInfo;
    public int width;
    public int height;
    public long trimStartUs = 0L;
    public long trimEndUs;
    /** Source duration in ms. */
    public final long totalDuration;

    public ComposeJob(String sourcePath, String outputPath, GlFilter filter) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.filter = filter;
        MediaFileInfo info = VideoMetadataReader.INSTANCE.readVideoInfoFromPath(sourcePath);
        // Unreadable metadata yields an info with zero size and duration, so sourceInfo is never
        // null.
        this.sourceInfo = info != null ? info : new MediaFileInfo(sourcePath, Uri.fromFile(new File(sourcePath)), 0, 0, 0L, 0);
        this.totalDuration = sourceInfo.getDuration();
        // Converts ms to µs: 12500 ms ends the trim at 12500000 µs, while a zero duration leaves
        // the end open at Long.MAX_VALUE.
        this.trimEndUs = totalDuration > 0 ? totalDuration * 1000L : Long.MAX_VALUE;
    }
}
