package unnamed;

/**
 * Whether pinch zoom can be had: check() throws when the platform has no ScaleGestureDetector,
 * so BoringPageView turns pinch zoom off.
 */
public final class ScaleSupport {
    private ScaleSupport() {
    }

    public static void check() throws ClassNotFoundException {
        Class.forName("android.view.ScaleGestureDetector");
    }
}
