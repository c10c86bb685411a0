// Stand-in for the DU Ad Platform's DuAdNetwork, under the name the app calls
// (com.duapps.ad.base.a_2): a(context, config) is init. Does nothing.
package com.duapps.ad.base;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String placementConfig) {
    }
}
