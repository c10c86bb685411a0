// Stand-in for the DU Ad Platform's AdError, under the name the app calls (com.duapps.ad.a_2):
// a() is getErrorCode.
package com.duapps.ad;

public class a_2 {
    private final int errorCode;

    public a_2(int errorCode) {
        this.errorCode = errorCode;
    }

    public int a() {
        return errorCode;
    }
}
