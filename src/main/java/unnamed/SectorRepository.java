package unnamed;

import java.util.ArrayList;

/** The sectors of the offers filter, loaded once from the server, and the user's chosen sector names. */
public class SectorRepository {
    private static SectorRepository instance;
    public static boolean sectorsLoaded = false;

    public final ArrayList<SectorItem> sectorItems = new ArrayList<>();
    /** Comma-terminated names of the chosen sectors; empty means no sector filter. */
    private String filter = "";

    public static SectorRepository getInstance() {
        if (instance == null) {
            instance = new SectorRepository();
        }
        return instance;
    }

    public static boolean areSectorsLoaded() {
        return sectorsLoaded;
    }

    public boolean areAllSectorsChecked() {
        for (SectorItem item : sectorItems) {
            if (!item.checked) {
                return false;
            }
        }
        return true;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter != null ? filter : "";
    }
}
