package unnamed;

/** What the old brochure grid's scroll listener reports: the end reached, a scroll up or down. */
public interface ScrollCallbacks {
    void onLoadMore();

    void onScrollDown();

    void onScrollUp();
}
