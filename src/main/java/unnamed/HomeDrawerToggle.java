package unnamed;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import es.galrobex.android.R;
import es.galrobex.android.ui.activities.HomeActivity;

/** The old home screen's drawer button; when the drawer closes, the tab picked in it is shown. */
public class HomeDrawerToggle extends ActionBarDrawerToggle {
    private final HomeActivity home;

    public HomeDrawerToggle(Activity activity, HomeActivity home, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.old_drawer_open, R.string.old_drawer_close);
        this.home = home;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        home.showSelectedFragment();
    }
}
