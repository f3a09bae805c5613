package glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A base class with an empty {@link #applyOptions(Context, com.bumptech.glide.GlideBuilder)} implementation.
 */
public abstract class BaseOptionsModule extends BaseComponentRegistrar implements OptionsApplier {
    /**
     * Left empty; subclasses override only when they must change the builder.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
        // do nothing
    }

    /**
     * Always true here; subclasses can override to return false.
     */
    public boolean isEnabled() {
        return true;
    }
}
