package unnamed;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/** The hits of one product search, nearest first, as the server answers them for the user's location. */
public class ResultList extends ArrayList<ResultEntry> {

    /** Asks the server (blocking, off the main thread); null when it can't be reached or fails. */
    public static ResultList search(Context context, String query) {
        UserLocation location = UserLocationUtil.getUserLocation(context);
        try {
            Response<JsonElement> response = ApiClient.getApi().getSearchResults(query, "30", "25.0",
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())).execute();
            JsonElement answer = response.body();
            if (!response.isSuccessful() || answer == null) return null;
            ResultList results = new ResultList();
            if (answer.isJsonObject() && answer.getAsJsonObject().has("resultBrochures")) {
                for (JsonElement hit : answer.getAsJsonObject().getAsJsonArray("resultBrochures")) {
                    results.add(new ResultEntry((JsonObject) hit));
                }
            }
            return results;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
