// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served by any registry here):
// the type of the ad passed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
