/*
 * Single-method interface, so a lambda can serve as the format listener.
 */
package app.compose;

import android.media.MediaFormat;

/**
 * Told the encoder's output format just before the muxer starts.
 */
public interface FormatCallback {
    void onFormatChanged(MediaFormat format);
}
