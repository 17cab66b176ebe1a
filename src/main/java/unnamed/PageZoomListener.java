package unnamed;

/** A page view's listener (BoringPageView): its zoom changes and each new page bitmap given to it. */
public interface PageZoomListener extends ZoomListener {
    void onImageSet();
}
