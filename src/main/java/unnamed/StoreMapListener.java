package unnamed;

/** What the old stores tab's map reports to its parent: each store loaded, a cleared map, the count. */
public interface StoreMapListener {
    void onStoreUpdate(StoreUpdate update);

    void onStoresCleared();

    void onResultsLoaded(int nResults);
}
