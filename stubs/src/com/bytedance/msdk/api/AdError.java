/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api;

public class AdError {
    public static final int ERROR_CODE_NO_FILL = 20005;

    public int thirdSdkErrorCode;
    public String thirdSdkErrorMessage;

    public AdError(int code, String message) {
        thirdSdkErrorCode = code;
        thirdSdkErrorMessage = message;
    }
}
