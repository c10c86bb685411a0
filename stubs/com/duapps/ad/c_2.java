// Stand-in for the DU Ad Platform's DuAdListener, under the name the app calls
// (com.duapps.ad.c_2): a(ad) is onAdLoaded, a(ad, error) onError, b(ad) onClick.
package com.duapps.ad;

public interface c_2 {
    void a(e ad);

    void a(e ad, a_2 error);

    void b(e ad);
}
