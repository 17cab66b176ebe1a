package unnamed;

/** Whether the loyalty card form creates a new card or updates a stored one. */
public final class EditMode {
    public static final int CREATE = 0;
    public static final int UPDATE = 1;

    private EditMode() {
    }
}
