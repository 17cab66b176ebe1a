// Stand-in for Realm Java's io.realm.RealmObject. A managed object is the very instance the store
// holds (RealmStore), so plain field writes on it are stored by the next committed transaction.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from its Realm and from every list and field of other stored objects
     * that points at it. Must run inside a write transaction on the current thread.
     */
    public final void deleteFromRealm() {
        RealmStore.deleteManaged(this);
    }
}
