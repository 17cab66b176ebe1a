package unnamed;

/** The page (from 1) the next brochure opened in the older viewer starts at. */
public final class ViewerState {
    public static int startPage = 1;

    private ViewerState() {
    }
}
