package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.galrobex.android.fragment.BrochureGridFragment;

/** The filter screen's "custom-intent" (FilterActivity=true): the old brochure grid loads again with the new filter. */
public class CustomIntentReceiver extends BroadcastReceiver {
    private final BrochureGridFragment fragment;

    public CustomIntentReceiver(BrochureGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("FilterActivity", false) && fragment.getActivity() != null) {
            BrochureGridFragment.requestRefresh();
            BrochureGridFragment.restartLoader(fragment);
        }
    }
}
