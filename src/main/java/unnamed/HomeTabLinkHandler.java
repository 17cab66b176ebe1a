package unnamed;

import android.content.Context;

/** A loyalty-cards link: the old home opens on its cards tab. */
public class HomeTabLinkHandler {
    public final Context context;

    public HomeTabLinkHandler(Context context) {
        this.context = context;
    }
}
