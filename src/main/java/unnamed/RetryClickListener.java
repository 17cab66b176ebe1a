package unnamed;

import android.view.View;

import es.galrobex.android.fragment.BrochureGridFragment;

/** "Retry" on the old brochure grid's error view: loads the grid again. */
public class RetryClickListener implements View.OnClickListener {
    private final BrochureGridFragment fragment;

    public RetryClickListener(BrochureGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BrochureGridFragment.restartLoader(fragment);
    }
}
