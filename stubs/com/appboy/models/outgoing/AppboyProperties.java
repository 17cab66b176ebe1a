// Stand-in for the Braze (Appboy) SDK's com.appboy.models.outgoing.AppboyProperties: the properties of
// one custom event, kept in memory.
package com.appboy.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        mProperties.put(key, value);
        return this;
    }
}
