package unnamed;

/** Told when the page at a pager position is zoomed in from its fitted size, or back. */
public interface ZoomListener {
    void onZoomChanged(int pagePosition, boolean zoomed);
}
