package unnamed;

/** Told by the old brochure grid: onLoadFinished. */
public interface LoadStateListener {
    void onLoadFinished();
}
