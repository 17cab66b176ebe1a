// Stand-in for Realm Java's io.realm.annotations.Required. Kept at run time so the stand-in store
// (io.realm.RealmStore) refuses to store null in such a field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
