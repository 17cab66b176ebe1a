package unnamed;

/** One sector of the offers filter, checked when its offers are shown. */
public class SectorItem {
    public String id;
    public String iconUrl;
    public String name;
    public boolean checked;

    public SectorItem(String id, String iconUrl, String name, boolean checked) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.name = name;
        this.checked = checked;
    }
}
