// Stand-in for the Appnext native ads SDK's com.appnext.appnextsdk.API.AppnextAd. None is ever
// made, since the AppnextAPI stand-in never loads; the getters return null.
package com.appnext.appnextsdk.API;

public class AppnextAd {
    public String getImageURL() {
        return null;
    }

    public String getWideImageURL() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getButtonText() {
        return null;
    }
}
