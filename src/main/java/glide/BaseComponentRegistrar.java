package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

/**
 * A base class with an empty {@link #registerComponents(Context, d1.b_2, Registry)} implementation.
 */
public abstract class BaseComponentRegistrar implements ComponentRegistrar {

    /**
     * No-op default, so subclasses such as BaseOptionsModule need not register anything.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull d1.b_2 glide,
                                   @NonNull Registry registry) {
        // do nothing.
    }
}
