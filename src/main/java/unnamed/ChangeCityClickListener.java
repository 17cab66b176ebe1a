package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.UserLocationActivity;

/** The bound click of UserLocationActivity (city label): calls its {@code onChangeCityClick(view)}. */
public class ChangeCityClickListener extends DebouncingOnClickListener {
    private final UserLocationActivity target;

    public ChangeCityClickListener(Object binder, UserLocationActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onChangeCityClick(v);
    }
}
