package es.galrobex.android.data.persistence.db.realm

import es.galrobex.android.data.extensions.getAllEntities

class ShoppingListDAO(private val realmManager: RealmManager) {
    /**
     * Loads every ListEntity inside a Realm transaction and hands the list to fn, returning fn's
     * result, which may be null.
     */
    fun <T> getShoppingLists(fn: (List<ListEntity>) -> T): T? = realmManager.executeTransaction { realm ->
        realm.getAllEntities(ListEntity::class.java) { fn(it) }
    }


}
