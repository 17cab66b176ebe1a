// Stand-in for Realm Java's io.realm.RealmQuery: filters the objects of one class held by the
// stand-in store (RealmStore). Results are the managed objects themselves.
package io.realm;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<RealmStore.Property> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        RealmStore.schema(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Integer value) {
        realm.checkUsable();
        RealmStore.Property property = RealmStore.schema(clazz).valueProperty(fieldName);
        if (!property.isWholeNumber()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName() + " is not a whole-number field.");
        }
        fields.add(property);
        values.add(value);
        return this;
    }

    @Nullable
    public E findFirst() {
        realm.checkUsable();
        List<E> found = store.find(clazz, fields, values, true);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        realm.checkUsable();
        return new RealmResults<>(store.find(clazz, fields, values, false));
    }

    /**
     * The largest value of a numeric field among the matching objects (a Long for whole-number
     * fields, a Double otherwise), or null when none has a value.
     */
    @Nullable
    public Number max(String fieldName) {
        realm.checkUsable();
        RealmStore.Property property = RealmStore.schema(clazz).numericProperty(fieldName);
        Number max = null;
        for (E object : store.find(clazz, fields, values, false)) {
            Number value = (Number) property.get(object);
            if (value == null) {
                continue;
            }
            if (property.isWholeNumber()) {
                if (max == null || value.longValue() > max.longValue()) {
                    max = value.longValue();
                }
            } else if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value.doubleValue();
            }
        }
        return max;
    }
}
