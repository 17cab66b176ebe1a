package unnamed;

import android.view.View;
import android.widget.CheckBox;

import es.galrobex.android.R;
import es.galrobex.android.fragment.FilterFragment;

/** A tap on the "only stores with offers" row: toggles its check box. */
public class OffersHeaderClickListener implements View.OnClickListener {
    private final FilterFragment fragment;

    public OffersHeaderClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox box = (CheckBox) v.findViewById(R.id.filter_only_offers_btn);
        box.setChecked(!box.isChecked());
        FilterFragment.getPresenter(fragment).onFiltersChanged();
    }
}
