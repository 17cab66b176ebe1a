package unnamed;

/** Told by the old brochure grid: onLoadFailed. */
public interface LoadFailureListener {
    void onLoadFailed();
}
