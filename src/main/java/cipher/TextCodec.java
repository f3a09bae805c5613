package cipher;

/**
 * The ad SDK's codec for keys it stores encoded. Those keys stay encoded here: decode refuses, so
 * the Des variants that need one are built without a key.
 */
public class TextCodec {

    public static String decode(String encoded, String charset) throws Exception {
        throw new UnsupportedOperationException("encoded keys are not decoded");
    }
}
