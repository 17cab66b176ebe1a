package unnamed;

import android.view.View;

/** Told which shop of a mall the user picked (MallActivity). */
public interface OnRetailerSelectedListener {
    void onRetailerSelected(RetailerInfo retailer, String retailerName, String shopIdentifier, View zone);
}
