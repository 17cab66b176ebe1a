package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.WelcomeUserLocationActivity;

/** The bound click of WelcomeUserLocationActivity (city field): calls its {@code onCityClick(view)}. */
public class CityClickListener extends DebouncingOnClickListener {
    private final WelcomeUserLocationActivity target;

    public CityClickListener(Object binder, WelcomeUserLocationActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onCityClick(v);
    }
}
