// Stand-in for Google Play services' com.google.android.gms.common.api.Status: isSuccess holds
// for a status code of 0 or below.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }
}
