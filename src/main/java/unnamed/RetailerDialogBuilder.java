package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/** A dialog titled with the retailer's name, its details (the shop's address) as the message. */
public class RetailerDialogBuilder {
    final String retailerId;
    private final String retailerName;
    private String details;

    RetailerDialogBuilder(String retailerId, String retailerName) {
        this.retailerId = retailerId;
        this.retailerName = retailerName;
    }

    public RetailerDialogBuilder withDetails(String details) {
        this.details = details;
        return this;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(retailerName).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
