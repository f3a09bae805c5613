/*
 * Helpers for following HTTP redirects: b reports whether a status code is one of six redirect
 * codes, and a returns the Location header of a connected response or throws ProtocolException
 * when it is missing.
 */
package com.liulishuo.okdownload;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.ProtocolException;

import com.liulishuo.okdownload.core.connection.DownloadConnection;

public class d {
    // HTTP status codes that carry a redirect target
    public static boolean b(int code) {
        return code == 301 || code == 302 || code == 303 || code == 300 || code == 307 || code == 308;
    }

    @NonNull
    public static String a(DownloadConnection.Connected response, int code) throws IOException {
        String location = response.getResponseHeaderField("Location");
        if (location != null) {
            return location;
        }
        // The message carries the status code, so a 302 without Location reads "Response code is
        // 302 but can't find Location field".
        throw new ProtocolException("Response code is " + code + " but can't find Location field");
    }
}
