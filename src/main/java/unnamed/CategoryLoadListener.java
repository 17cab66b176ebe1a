package unnamed;

/** The old search as its category tabs see it: load the results of the selected category. */
public interface CategoryLoadListener {
    void loadCategories();
}
