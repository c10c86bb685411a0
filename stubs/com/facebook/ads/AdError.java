// Stand-in for Facebook Audience Network's com.facebook.ads.AdError, under the names the app
// calls: a() is getErrorCode, b() is getErrorMessage.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int a() {
        return errorCode;
    }

    public String b() {
        return errorMessage;
    }
}
