// Stand-in for Realm Java's io.realm.RealmModel: marks a class whose instances the stand-in store
// (RealmStore) can hold.
package io.realm;

public interface RealmModel {
}
