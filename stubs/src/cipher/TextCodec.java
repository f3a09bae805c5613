/* Stand-in for the ad SDK's codec of the keys it stores encoded: the keys stay encoded here, so
 * decode refuses and the Des variants that need such a key are built without one. */
package cipher;

public class TextCodec {

    public static String decode(String encoded, String charset) throws Exception {
        throw new UnsupportedOperationException("encoded keys are not decoded");
    }
}
