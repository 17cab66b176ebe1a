package unnamed;

/** Entry to the dialog that shows one retailer of a mall. */
public final class RetailerDialog {
    private RetailerDialog() {
    }

    public static RetailerDialogBuilder create(String retailerId, String retailerName) {
        return new RetailerDialogBuilder(retailerId, retailerName);
    }
}
