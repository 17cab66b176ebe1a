package unnamed;

import android.view.View;
import android.widget.CheckBox;

import es.galrobex.android.R;
import es.galrobex.android.fragment.FilterFragment;

/** A tap on the "all sectors" row: toggles its check box and every sector with it. */
public class FilterHeaderClickListener implements View.OnClickListener {
    private final FilterFragment fragment;

    public FilterHeaderClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox box = (CheckBox) v.findViewById(R.id.filter_select_all_btn);
        box.setChecked(!box.isChecked());
        FilterFragment.setAllSectorsChecked(fragment);
        FilterFragment.getPresenter(fragment).onFiltersChanged();
    }
}
