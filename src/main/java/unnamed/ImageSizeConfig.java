package unnamed;

/** The page image size the viewer asks for (a version name of the server's page images), with its fallback. */
public class ImageSizeConfig {
    public final String size;
    /** The name of the size's pixel dimensions (e.g. "w375Size"). */
    public final String sizeName;
    public final String fallbackSize;

    public ImageSizeConfig(String size, String sizeName, String fallbackSize) {
        this.size = size;
        this.sizeName = sizeName;
        this.fallbackSize = fallbackSize;
    }
}
