/*
 * Builds the request signature by MD5-hashing one newline-joined string through Md5Utils.
 */
package signature;

import java.net.URI;

import utils.Md5Utils;

/**
 * The X-Signature of an ad SDK request: the MD5 of the request's path and query, its method (0 GET,
 * 1 POST) and its plain body.
 */
public class SignatureUtils {

    public static String sign(String url, int method, String plainBody) {
        URI uri = URI.create(url);
        String target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return Md5Utils.INSTANCE.md5(target + "\n" + method + "\n" + (plainBody != null ? plainBody : ""));
    }
}
