package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

/**
 * A base class with an empty {@link #registerComponents(Context, com.bumptech.glide.Glide, Registry)} implementation.
 */
public abstract class BaseComponentRegistrar implements ComponentRegistrar {

    /**
     * No-op default, so subclasses such as BaseOptionsModule need not register anything.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide,
                                   @NonNull Registry registry) {
        // do nothing.
    }
}
