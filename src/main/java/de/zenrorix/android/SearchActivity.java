/*
 * Hosts a two-tab search screen: TabsHelper sets up a product tab backed by ProductSearchFragment
 * and a retailer tab registered with the base Fragment class.
 */
package de.zenrorix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.ProductSearchFragment;
import de.zenrorix.android.helper.TabsHelper;
import de.zenrorix.android.lib.R;

public class SearchActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabsHelper tabsHelper = TabsHelper.createInstance(this, true);

        // Each tab gets a tag, a title string, an icon and the fragment class that TabsHelper uses
        // for its content.
        tabsHelper.addTab("product",
                R.string.button_new_ticker_product,
                R.drawable.ic_tab_offer, ProductSearchFragment.class);
        tabsHelper.addTab("retailer",
                R.string.button_news_ticker_haendler,
                R.drawable.ic_tab_ticker, Fragment.class);

        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }
}
