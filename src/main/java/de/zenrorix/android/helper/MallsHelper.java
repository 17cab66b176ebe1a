/*
 * Downloads a JSON document, builds a Mall for each entry of its "malls" array into a Malls
 * object, and treats cached malls as stale when they are absent or were fetched for another
 * location.
 */
package de.zenrorix.android.helper;

import android.content.Context;

import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Malls;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallsHelper {

    final static String TAG = MallsHelper.class.getSimpleName();

    public final static String MALLS = "malls";

    public static Malls getRemoteMalls(Context ctx, String remoteUrl) throws HttpException {
        Malls malls = new Malls(ctx);

        JSONArray jsonMalls;
        try {
            JSONObject jsonObject = WebHelper.getHttpJson(remoteUrl);
            jsonMalls = jsonObject.getJSONArray(MALLS);
        } catch (JSONException e) {
            // A missing "malls" array is reported as an HttpException with the JSON message.
            throw new HttpException(e.getMessage());
        }
        int l = jsonMalls.length();
        for (int i = 0; i < l; i++) {
            try {
                // A malformed entry is printed and skipped, and the remaining malls are still
                // returned.
                malls.addMall(new Mall(ctx, jsonMalls.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return malls;
    }

    public static boolean isOld(Context ctx, Malls malls) {
        return (malls == null ||
                !malls.getDataLocation().equals(LocationHelper.getLocationParams()));
    }
}
