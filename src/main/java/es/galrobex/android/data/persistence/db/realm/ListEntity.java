/*
 * Realm-stored shopping list with an integer primary key, a name and a list of products. Two
 * getters split the products by their checked flag into fresh ArrayLists, and the setter copies
 * any given list into a new RealmList before storing it.
 */
package es.galrobex.android.data.persistence.db.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class ListEntity extends RealmObject {

    @PrimaryKey
    private int id;

    private String name;
    private RealmList<ProductEntity> productList;

    public ListEntity() {
    }

    /**
     * Walks productList in order and keeps the entities whose checked flag is set. productList
     * must have been set or loaded first, since it is iterated directly.
     */
    public List<ProductEntity> getCheckedProductList() {
        List<ProductEntity> checkedList = new ArrayList<>();
        for (ProductEntity entity : productList) {
            if (entity.isChecked()) {
                checkedList.add(entity);
            }
        }
        return checkedList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProductEntity> getUncheckedProductList() {
        List<ProductEntity> uncheckedList = new ArrayList<>();
        for (ProductEntity entity : productList) {
            if (!entity.isChecked()) {
                uncheckedList.add(entity);
            }
        }
        return uncheckedList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductList(List<ProductEntity> productList) {
        RealmList<ProductEntity> list = new RealmList<>();
        list.addAll(productList);
        this.productList = list;
    }
}
