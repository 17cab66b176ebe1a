package unnamed;

/** What the old store search's retailer map reports to its activity: each store loaded, a reset, the count. */
public interface StoreSearchCallback {
    void onStoresLoaded(StoreUpdate retailers);

    void onStoresReset();

    void onStoreCountLoaded(int amount);
}
