package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

/**
 * Interface for registering components in the given {@link Registry}.
 */
@Deprecated
public interface ComponentRegistrar {

    /**
     * Implementations add their components to the given registry; all arguments are annotated
     * non-null.
     */
    void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide,
                            @NonNull Registry registry);
}
