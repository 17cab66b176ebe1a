package unnamed;

/** The screen that hosts the old search: it replaces the search with a new one for another query. */
public interface SearchHost {
    void startSearch(String query, String type, Integer objectId);
}
