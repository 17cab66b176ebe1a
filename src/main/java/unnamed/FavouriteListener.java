package unnamed;

/** Told which item of the welcome favourites grid was tapped. */
public interface FavouriteListener {
    void onFavouriteClick(int position);
}
