// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback, as the
// Tag Manager stand-in delivers its result through it.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
