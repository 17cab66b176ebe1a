/*
 * Runs callers' Realm work inside a transaction on the default instance, closing the instance
 * afterwards. Realm is initialised once, with the Koin-injected context, when this object is first
 * used.
 */
package es.galrobex.android.data.persistence.db.realm

import android.content.Context
import io.realm.Realm
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object RealmManager : KoinComponent {
    private val androidContext by inject<Context>()

    init {
        Realm.init(androidContext)
    }

    /**
     * Synchronized on the object, so only one thread at a time can be opening, using and closing
     * an instance here.
     */
    @Synchronized
    private fun <T> openRealmInstance(fn: (Realm) -> T): T {
        return Realm.getDefaultInstance().use {
            fn(it)
        }
    }

    fun <T> executeTransaction(fn: (realm: Realm) -> T): T? =
        openRealmInstance {
            // The lambda stores fn's result in this variable, which is returned once the
            // transaction finishes.
            var returnValue: T? = null
            it.executeTransaction { realm -> returnValue = fn(realm) }
            returnValue
        }

}
