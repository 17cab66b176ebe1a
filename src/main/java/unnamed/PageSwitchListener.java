package unnamed;

/** Told to turn the viewer to a page (the pager index of a page or spread). */
public interface PageSwitchListener {
    void setPage(int pos);
}
