package glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Interface for applying options to the given builder.
 */
@Deprecated
public interface OptionsApplier {
    /**
     * Receives the builder to configure; both arguments are annotated non-null.
     */
    void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder);
}
