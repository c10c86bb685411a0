// Stand-in for Google Tag Manager v4's com.google.android.gms.tagmanager.Container. Values come
// from the flat JSON object of the default container; a missing key gives 0 or false, as in Tag
// Manager. Function-call tags never fire, since no tag runs here.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.Map;

public class Container {
    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }

    private final JSONObject values;
    private final long lastRefreshTime;

    Container(JSONObject values) {
        this.values = values;
        this.lastRefreshTime = System.currentTimeMillis();
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }
}
