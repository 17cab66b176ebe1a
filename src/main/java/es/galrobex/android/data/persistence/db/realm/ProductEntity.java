/*
 * Realm-stored product with a required name and a checked flag. Each setter wraps its field write
 * in a transaction on the default Realm instance, opening and closing that instance on every call.
 */
package es.galrobex.android.data.persistence.db.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class ProductEntity extends RealmObject {

    @Required
    private String name;
    private boolean checked;

    public ProductEntity() {
    }

    public ProductEntity(String name) {
        this.name = name;
    }

    /**
     * Returns an empty string instead of null, so callers can use the name without a null check.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        this.checked = checked;
        realm.commitTransaction();
        realm.close();
    }

    public void setName(String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        this.name = name;
        realm.commitTransaction();
        realm.close();
    }
}
