/*
 * Contract for items that fill their own state from a JSONObject through fromJSON.
 */
package de.zenrorix.android.models;

import org.json.JSONObject;

public interface ITickerItem {
    void fromJSON(JSONObject json);
}
