package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A back-office push as the older layer's FCM service reads it (payload keys a, b, bi, bit, c, h,
 * i, iid, p, s, t, type), with the old Home's tab actions for the push's tab names.
 */
public class PushNotificationData {
    /** Tab names of a push and the old Home's tab action for each (HomeActivity.resolveTabFromAction). */
    public static final Map<String, Integer> TABS = new HashMap<>();
    public static final List<String> VALID_TABS = Arrays.asList("MAIN_PAGE", "SIDEBAR", "MALLS", "ALERTS", "MY_LIST", "CONFIG");

    static {
        TABS.put("MAIN_PAGE", 0);
        TABS.put("SIDEBAR", 8);
        TABS.put("MALLS", 6);
        TABS.put("ALERTS", 7);
        TABS.put("MY_LIST", 9);
        TABS.put("CONFIG", 10);
    }

    public final String tabKey;
    public final String pageNum;
    public final String id;
    public final String imageUrl;
    public final String bigImageUrl;
    public final String message;
    public final String title;
    public final String type;
    public final String url;
    public final String campaignId;
    public final String inboxId;
    public final String countryCode;
    /** Only for an http(s) url: its query parameter o, read as a boolean. */
    public final boolean openExternal;

    public PushNotificationData(Map<String, String> data) {
        tabKey = data.get("a");
        pageNum = data.get("p");
        id = data.get("b");
        imageUrl = data.get("bi");
        bigImageUrl = data.get("bit");
        message = data.get("t");
        title = data.get("h");
        type = data.get("type");
        url = data.get("s");
        campaignId = data.get("c");
        inboxId = data.get("iid");
        countryCode = data.get("i");
        openExternal = url != null && url.startsWith("http") && Boolean.parseBoolean(Uri.parse(url).getQueryParameter("o"));
    }

    /** Puts the brochure to open into the Home intent (category openViewer). */
    public void applyTo(Intent intent) {
        intent.putExtra("xbrochureId", id);
        intent.putExtra("xpageNum", pageNum);
        intent.putExtra("xbrochureImage", imageUrl);
        intent.putExtra("xbrochureThumbnail", bigImageUrl);
        intent.addCategory("openViewer");
    }
}
