package unnamed;

/** What the filter fragment reports to its screen: the sort order, the chosen sectors and that something changed. */
public interface FilterPresenter {
    void setSortOrder(int sortOrder);

    void setFilterNames(String filterNames);

    void onFiltersChanged();
}
