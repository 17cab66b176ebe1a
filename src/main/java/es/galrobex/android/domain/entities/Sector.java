/*
 * Plain holder for a sector's id, icon, text and checked flag; the flag is a Boolean that may be
 * null.
 */
package es.galrobex.android.domain.entities;

public class Sector {
    public String id;
    public String icon;
    public String text;
    public Boolean checkbox;

    // Constructors
    public Sector(String id, String icon, String text, Boolean checked) {
        this.id = id;
        this.icon = icon;
        this.text = text;
        this.checkbox = checked;
    }
}
