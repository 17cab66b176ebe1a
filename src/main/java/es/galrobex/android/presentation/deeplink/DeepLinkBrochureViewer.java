/*
 * Pulls a brochure id, a campaign id from the braze_id parameter and a page number out of a deep
 * link string, then packs them into a Bundle and opens the brochure viewer through BrochureHelper.
 * Each getter returns null when its pattern is absent, and requestBrochureViewer takes their
 * results as arguments instead of reading the link again.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;
import android.os.Bundle;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.Brochure;

public class DeepLinkBrochureViewer {
    private String mDeeplink;

    public DeepLinkBrochureViewer(String deeplink) {
        mDeeplink = deeplink;
    }

    public String getBrochureId() {
        String id = null;
        if (mDeeplink.contains("/promo-")) {
            // The greedy optional group runs to the last hyphen after "/promo-", so
            // ".../promo-big-sale-123?x=1" splits to "123?x=1" and the query cut below leaves
            // "123".
            id = mDeeplink.split("/promo-(.*-)?")[1];
            if (id.contains("?"))
                id = id.split("\\?")[0];
        }
        else if (mDeeplink.matches(".*brochure/view/id/.*")) {
            // For ".../brochure/view/id/987/page/3" this gives "987/page/3", and the next split
            // keeps "987".
            id = mDeeplink.split("brochure/view/id/")[1];
            id = id.split("/")[0];
        }
        return id;
    }

    public String getBrazeId() {
        String brazeId = null;
        if (mDeeplink.contains("braze_id=")) {
            brazeId = mDeeplink.split("braze_id=")[1];
            if (brazeId.contains("&"))
                brazeId = brazeId.split("&")[0];
        }
        return brazeId;
    }

    public String getBrochurePage() {
        String page = null;
        if (mDeeplink.matches(".*page/[0-9]+.*")) {
            // For ".../page/12?braze_id=x" this gives "12?braze_id=x", and splitting on non-digit
            // runs keeps "12".
            page = mDeeplink.split("page/")[1];
            page = page.split("[^0-9]+")[0];
        }
        return page;
    }

    public void requestBrochureViewer(Context context, String brochureId, String brazeId, String page) {
        // A campaign id marks the traffic as coming from Braze; without one it counts as a plain
        // deep link.
        Brochure.Source source = brazeId != null ? Brochure.Source.BRAZE : Brochure.Source.DEEPLINK;
        Bundle params = new Bundle();
        params.putString("id", brochureId);
        params.putString("campaignId", brazeId);
        params.putBoolean("from_deeplink", true);
        params.putSerializable("trafficSource", source);
        // A digit string too long for an int makes parseInt throw, and the "page" key is then left
        // out.
        if (page != null)
            try {
                params.putInt("page", Integer.parseInt(page));
            }
            catch (Exception ignored) {
            }
        BrochureHelper.initViewer(params).startViewer(context);
    }
}
