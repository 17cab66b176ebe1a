package es.galrobex.android.data.extensions

import io.realm.Realm
import io.realm.RealmModel

/**
 * Hands every stored row of [clazz] to [fn] and returns what it gives back. The rows are live
 * Realm results, so [fn] must use them while this realm is open.
 */
fun <E : RealmModel, R> Realm.getAllEntities(clazz: Class<E>, fn: (List<E>) -> R): R =
    fn(where(clazz).findAll())
