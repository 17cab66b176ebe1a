package de.zenrorix.android.models;

/**
 * One row of the home screen's drawer: type 0 an entry with icon and name, 1 a section title,
 * 2 the Google+ row.
 */
public class DrawerItem {
    public int icon;
    public String name;
    public int type;

    public DrawerItem(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}
