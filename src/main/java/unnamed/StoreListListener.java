package unnamed;

/** Told by the store list when its rows have changed, so the map beside it can be redrawn. */
public interface StoreListListener {
    void onStoreListChanged();
}
