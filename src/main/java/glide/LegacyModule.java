package glide;

/**
 * An interface combining {@link ComponentRegistrar} and {@link OptionsApplier}.
 */
@Deprecated
public interface LegacyModule extends ComponentRegistrar, OptionsApplier {
}
