// Internal part of the Realm Java stand-in (no such class in Realm Java): the objects of one Realm
// file, kept in memory as the very instances the app holds ("managed" objects), with write
// transactions (one writer at a time, rollback to the state at begin) and the file format.
//
// File: UTF-8 JSON, rewritten whole (temp file + rename) on every commit:
//   {"format": "io.realm stand-in store", "version": 1, "nextRow": 7,
//    "tables": {"<model class name>": [{"row": 3, "fields": {"id": 1, "name": "x", "productList": [4, 5]}}]}}
// Every stored object has a row number unique in the file. Value fields are stored as JSON values
// (Date as epoch milliseconds); a field pointing at a model object holds its row number (or null);
// a RealmList holds row numbers, or values for a list of values.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the model objects of one store file in memory, one RealmStore per absolute path, and saves
 * them as one JSON document. The app's own instances are the stored data, whereas Realm Java hands
 * out managed proxies that read from its binary file. A write transaction holds writeLock on one
 * thread and takes a JSON snapshot of every table at begin. On cancel or a failed commit, apply()
 * rebuilds the tables from that snapshot and reuses the same instances by row number. Commit first
 * stores every object reachable from a stored one, then writes the whole file through a temp file
 * and a rename. Each model class's field layout comes from reflection and is cached in SCHEMAS.
 */
final class RealmStore {

    /**
     * Realm Java's default file is "default.realm" in Realm's own binary format. This store's
     * default name and its JSON content differ, so files of the two can't be swapped.
     */
    static final String DEFAULT_FILE_NAME = "default.realm.json";

    private static final String FORMAT = "io.realm stand-in store";
    private static final int VERSION = 1;

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeSpecialFloatingPointValues()
            .create();

    /**
     * byte[] is not in this set, so a byte[] field makes Property throw as unsupported, although
     * Realm Java stores byte[] fields.
     */
    private static final Set<Class<?>> VALUE_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class,
            double.class, Double.class, String.class, Date.class));

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new HashMap<>();

    private final File file;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final ThreadLocal<int[]> openHandles = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    // Guarded by this.
    private final Map<Class<?>, LinkedHashMap<Long, Object>> tables = new LinkedHashMap<>();
    private final IdentityHashMap<Object, Long> rows = new IdentityHashMap<>();
    private long nextRow = 1;

    // State of the running write transaction; only its thread (the writeLock holder) touches these.
    private JsonObject snapshot;
    private final Map<Long, Object> deletedInTransaction = new HashMap<>();

    private RealmStore(File file) {
        this.file = file;
    }

    /** The store kept in this file, read from it the first time it is asked for. */
    static RealmStore open(File file) {
        String key = file.getAbsolutePath();
        synchronized (STORES) {
            RealmStore store = STORES.get(key);
            if (store == null) {
                store = new RealmStore(file.getAbsoluteFile());
                store.load();
                STORES.put(key, store);
            }
            return store;
        }
    }

    static void deleteManaged(RealmModel object) {
        RealmStore owner = null;
        synchronized (STORES) {
            for (RealmStore store : STORES.values()) {
                if (store.manages(object)) {
                    owner = store;
                    break;
                }
            }
        }
        if (owner == null) {
            throw new IllegalStateException("This object is not stored in a Realm (it was never stored, or it was deleted already).");
        }
        owner.delete(object);
    }

    /* Instances and transactions */

    void handleOpened() {
        openHandles.get()[0]++;
    }

    void handleClosed() {
        int[] count = openHandles.get();
        if (count[0] > 0) {
            count[0]--;
        }
        if (count[0] == 0 && isInTransaction()) {
            cancel();
        }
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void begin() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
        try {
            synchronized (this) {
                snapshot = toJson(false);
            }
            deletedInTransaction.clear();
        } catch (RuntimeException | Error e) {
            writeLock.unlock();
            throw e;
        }
    }

    void commit() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        try {
            JsonObject state;
            synchronized (this) {
                adoptReachable();
                state = toJson(true);
            }
            write(state);
        } catch (RuntimeException | Error e) {
            rollback();
            throw e;
        }
        finish();
    }

    void cancel() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        rollback();
    }

    private void rollback() {
        try {
            synchronized (this) {
                apply(snapshot);
            }
        } finally {
            finish();
        }
    }

    private void finish() {
        snapshot = null;
        deletedInTransaction.clear();
        writeLock.unlock();
    }

    /* Data */

    synchronized boolean manages(Object object) {
        return rows.containsKey(object);
    }

    <E> List<E> find(Class<E> clazz, List<Property> fields, List<Object> values, boolean firstOnly) {
        List<E> found = new ArrayList<>();
        synchronized (this) {
            LinkedHashMap<Long, Object> table = tables.get(clazz);
            if (table == null) {
                return found;
            }
            for (Object object : table.values()) {
                boolean matches = true;
                for (int i = 0; i < fields.size() && matches; i++) {
                    matches = sameValue(fields.get(i).get(object), values.get(i));
                }
                if (matches) {
                    found.add(clazz.cast(object));
                    if (firstOnly) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    void insertOrUpdate(Object object) {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        synchronized (this) {
            copyIn(object, new IdentityHashMap<Object, Object>());
        }
    }

    void delete(Object object) {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        synchronized (this) {
            Long row = rows.remove(object);
            if (row == null) {
                throw new IllegalStateException("This object is not stored in a Realm (it was deleted already).");
            }
            tables.get(object.getClass()).remove(row);
            deletedInTransaction.put(row, object);
            for (LinkedHashMap<Long, Object> table : tables.values()) {
                for (Object other : table.values()) {
                    for (Property property : schema(other.getClass()).properties) {
                        if (property.kind == Kind.OBJECT && property.get(other) == object) {
                            property.set(other, null);
                        } else if (property.kind == Kind.OBJECT_LIST) {
                            List<?> list = (List<?>) property.get(other);
                            if (list != null) {
                                for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
                                    if (it.next() == object) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the stored object for source: source itself when it is stored here, else the stored
     * object with its primary key (overwritten) or a new stored copy.
     */
    private Object copyIn(Object source, IdentityHashMap<Object, Object> copies) {
        if (source == null || rows.containsKey(source)) {
            return source;
        }
        Object copy = copies.get(source);
        if (copy != null) {
            return copy;
        }
        Schema schema = schema(source.getClass());
        for (Property property : schema.properties) {
            if (property.required && property.get(source) == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + property.name + "' of "
                        + schema.type.getSimpleName() + " to null.");
            }
        }
        Object target = null;
        if (schema.primaryKey != null) {
            target = findByPrimaryKey(schema, schema.primaryKey.get(source));
        }
        if (target == null) {
            target = schema.newInstance();
            register(target, nextRow++);
        }
        copies.put(source, target);
        for (Property property : schema.properties) {
            Object value = property.get(source);
            switch (property.kind) {
                case VALUE:
                    property.set(target, value);
                    break;
                case OBJECT:
                    property.set(target, copyIn(value, copies));
                    break;
                default:
                    List<Object> items = new ArrayList<>();
                    if (value != null) {
                        for (Object item : (List<?>) value) {
                            if (property.kind == Kind.VALUE_LIST) {
                                items.add(item);
                            } else if (item != null) {
                                items.add(copyIn(item, copies));
                            }
                        }
                    }
                    listOf(property, target).addAll(items);
                    break;
            }
        }
        return target;
    }

    /**
     * Objects that stored objects were given inside the transaction (a field set to, or an element
     * added to a list) become stored objects themselves.
     */
    private void adoptReachable() {
        // In Realm Java, assigning an unmanaged object to a managed object's field inside a
        // transaction copies it into the Realm at once. Here the assigned instance itself becomes
        // stored, and only when commit reaches this loop, so a find() before commit doesn't see
        // it.
        Deque<Object> pending = new ArrayDeque<>(rows.keySet());
        while (!pending.isEmpty()) {
            Object object = pending.poll();
            for (Property property : schema(object.getClass()).properties) {
                if (property.kind == Kind.OBJECT) {
                    adopt(property.get(object), pending);
                } else if (property.kind == Kind.OBJECT_LIST) {
                    List<?> list = (List<?>) property.get(object);
                    if (list != null) {
                        for (Object item : list) {
                            adopt(item, pending);
                        }
                    }
                }
            }
        }
    }

    private void adopt(Object object, Deque<Object> pending) {
        if (object == null || rows.containsKey(object)) {
            return;
        }
        Schema schema = schema(object.getClass());
        if (schema.primaryKey != null) {
            Object key = schema.primaryKey.get(object);
            if (findByPrimaryKey(schema, key) != null) {
                throw new IllegalStateException("Primary key value already exists: " + key + " (" + schema.type.getSimpleName() + ")");
            }
        }
        for (Property property : schema.properties) {
            if ((property.kind == Kind.VALUE_LIST || property.kind == Kind.OBJECT_LIST) && property.get(object) == null) {
                property.set(object, new RealmList<>());
            }
        }
        register(object, nextRow++);
        pending.add(object);
    }

    private Object findByPrimaryKey(Schema schema, Object key) {
        LinkedHashMap<Long, Object> table = tables.get(schema.type);
        if (table != null) {
            for (Object object : table.values()) {
                if (sameValue(schema.primaryKey.get(object), key)) {
                    return object;
                }
            }
        }
        return null;
    }

    private void register(Object object, long row) {
        LinkedHashMap<Long, Object> table = tables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(object.getClass(), table);
        }
        table.put(row, object);
        rows.put(object, row);
    }

    /** The list held in the field, emptied; a new one is put in the field if it held none. */
    @SuppressWarnings("unchecked")
    private static RealmList<Object> listOf(Property property, Object object) {
        RealmList<Object> list = (RealmList<Object>) property.get(object);
        if (list == null) {
            list = new RealmList<>();
            property.set(object, list);
        }
        list.clear();
        return list;
    }

    private static boolean sameValue(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        if (stored instanceof Number && wanted instanceof Number) {
            if (isWhole(stored) && isWhole(wanted)) {
                return ((Number) stored).longValue() == ((Number) wanted).longValue();
            }
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored.equals(wanted);
    }

    private static boolean isWhole(Object number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }

    /* File */

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject() || !root.getAsJsonObject().has("tables")
                    || !FORMAT.equals(stringOrNull(root.getAsJsonObject().get("format")))) {
                throw new IllegalStateException("not a file of this store");
            }
            synchronized (this) {
                apply(root.getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read the Realm file " + file + ": " + e.getMessage(), e);
        }
    }

    private void write(JsonObject state) {
        File dir = file.getParentFile();
        File temp = new File(dir, file.getName() + ".tmp");
        try {
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(temp)) {
                Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                GSON.toJson(state, writer);
                writer.flush();
                out.getFD().sync();
            }
            if (!temp.renameTo(file) && !(file.delete() && temp.renameTo(file))) {
                throw new IOException("can't replace it with " + temp);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + file + ": " + e.getMessage(), e);
        }
    }

    /** The whole store; strict refuses a null in a @Required field. Needs the monitor. */
    private JsonObject toJson(boolean strict) {
        JsonObject tablesJson = new JsonObject();
        for (Map.Entry<Class<?>, LinkedHashMap<Long, Object>> table : tables.entrySet()) {
            Schema schema = schema(table.getKey());
            JsonArray rowsJson = new JsonArray();
            for (Map.Entry<Long, Object> row : table.getValue().entrySet()) {
                Object object = row.getValue();
                JsonObject fields = new JsonObject();
                for (Property property : schema.properties) {
                    Object value = property.get(object);
                    switch (property.kind) {
                        case VALUE:
                            if (strict && property.required && value == null) {
                                throw new IllegalStateException("Field '" + property.name + "' of "
                                        + schema.type.getSimpleName() + " is required, but it is null.");
                            }
                            fields.add(property.name, encode(value));
                            break;
                        case OBJECT:
                            Long target = value == null ? null : rows.get(value);
                            fields.add(property.name, target == null ? JsonNull.INSTANCE : new JsonPrimitive(target));
                            break;
                        default:
                            JsonArray items = new JsonArray();
                            if (value != null) {
                                for (Object item : (List<?>) value) {
                                    if (property.kind == Kind.VALUE_LIST) {
                                        items.add(encode(item));
                                    } else {
                                        Long itemRow = item == null ? null : rows.get(item);
                                        if (itemRow != null) {
                                            items.add(itemRow);
                                        }
                                    }
                                }
                            }
                            fields.add(property.name, items);
                            break;
                    }
                }
                JsonObject rowJson = new JsonObject();
                rowJson.addProperty("row", row.getKey());
                rowJson.add("fields", fields);
                rowsJson.add(rowJson);
            }
            tablesJson.add(schema.type.getName(), rowsJson);
        }
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        root.addProperty("version", VERSION);
        root.addProperty("nextRow", nextRow);
        root.add("tables", tablesJson);
        return root;
    }

    /**
     * Makes the store hold exactly the given state. Objects stored now (or deleted in the running
     * transaction) are reused for their rows, so instances the app holds keep working; the others
     * stop being stored. Needs the monitor.
     */
    private void apply(JsonObject state) {
        Map<Long, Object> previous = new HashMap<>(deletedInTransaction);
        for (Map.Entry<Object, Long> entry : rows.entrySet()) {
            previous.put(entry.getValue(), entry.getKey());
        }
        tables.clear();
        rows.clear();
        long next = state.has("nextRow") ? state.get("nextRow").getAsLong() : 1;

        Map<Long, Object> byRow = new HashMap<>();
        List<Object> objects = new ArrayList<>();
        List<JsonObject> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> table : state.getAsJsonObject("tables").entrySet()) {
            Class<?> type = modelClass(table.getKey());
            if (type == null) {
                continue;
            }
            Schema schema = schema(type);
            for (JsonElement rowElement : table.getValue().getAsJsonArray()) {
                JsonObject rowJson = rowElement.getAsJsonObject();
                long row = rowJson.get("row").getAsLong();
                Object object = previous.remove(row);
                if (object == null || object.getClass() != type) {
                    object = schema.newInstance();
                }
                register(object, row);
                byRow.put(row, object);
                objects.add(object);
                values.add(rowJson.getAsJsonObject("fields"));
                next = Math.max(next, row + 1);
            }
        }
        nextRow = next;

        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            JsonObject fields = values.get(i);
            for (Property property : schema(object.getClass()).properties) {
                JsonElement value = fields.get(property.name);
                if (value == null) {
                    // A field the file doesn't know (added since): keep the constructor's value.
                    if ((property.kind == Kind.VALUE_LIST || property.kind == Kind.OBJECT_LIST) && property.get(object) == null) {
                        property.set(object, new RealmList<>());
                    }
                    continue;
                }
                switch (property.kind) {
                    case VALUE:
                        Object decoded = decode(value, property.type);
                        if (decoded != null || !property.type.isPrimitive()) {
                            property.set(object, decoded);
                        }
                        break;
                    case OBJECT:
                        Object target = value.isJsonNull() ? null : byRow.get(value.getAsLong());
                        property.set(object, property.type.isInstance(target) ? target : null);
                        break;
                    default:
                        RealmList<Object> list = listOf(property, object);
                        if (value.isJsonArray()) {
                            for (JsonElement item : value.getAsJsonArray()) {
                                if (property.kind == Kind.VALUE_LIST) {
                                    list.add(decode(item, property.type));
                                } else {
                                    Object element = byRow.get(item.getAsLong());
                                    if (property.type.isInstance(element)) {
                                        list.add(element);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    private static Class<?> modelClass(String name) {
        Class<?> type;
        try {
            type = Class.forName(name, false, RealmStore.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                type = loader == null ? null : Class.forName(name, false, loader);
            } catch (ClassNotFoundException e2) {
                type = null;
            }
        }
        return type != null && RealmModel.class.isAssignableFrom(type) ? type : null;
    }

    private static String stringOrNull(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonElement encode(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Date) {
            return new JsonPrimitive(((Date) value).getTime());
        }
        return new JsonPrimitive(value.toString());
    }

    private static Object decode(JsonElement value, Class<?> type) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        Class<?> boxed = boxed(type);
        if (boxed == Boolean.class) {
            return value.getAsBoolean();
        } else if (boxed == Byte.class) {
            return value.getAsByte();
        } else if (boxed == Short.class) {
            return value.getAsShort();
        } else if (boxed == Integer.class) {
            return value.getAsInt();
        } else if (boxed == Long.class) {
            return value.getAsLong();
        } else if (boxed == Float.class) {
            return value.getAsFloat();
        } else if (boxed == Double.class) {
            return value.getAsDouble();
        } else if (boxed == Date.class) {
            return new Date(value.getAsLong());
        }
        return value.getAsString();
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        }
        return Double.class;
    }

    /* Schema */

    enum Kind { VALUE, OBJECT, VALUE_LIST, OBJECT_LIST }

    static Schema schema(Class<?> type) {
        synchronized (SCHEMAS) {
            Schema schema = SCHEMAS.get(type);
            if (schema == null) {
                schema = new Schema(type);
                SCHEMAS.put(type, schema);
            }
            return schema;
        }
    }

    /** The stored fields of a model class: its non-static, non-transient fields. */
    static final class Schema {

        final Class<?> type;
        final List<Property> properties;
        final Property primaryKey;
        private final Constructor<?> constructor;

        private Schema(Class<?> type) {
            if (!RealmModel.class.isAssignableFrom(type) || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                throw new IllegalArgumentException(type.getName() + " is not a concrete Realm model class.");
            }
            this.type = type;
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments.", e);
            }
            List<Property> found = new ArrayList<>();
            Property key = null;
            // Fields of every superclass up to RealmObject are collected into one schema. Realm
            // Java doesn't allow a model class to extend another model class, only RealmObject
            // directly.
            for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static, transient and synthetic fields are skipped. A field marked with
                    // Realm Java's @Ignore annotation, which Realm Java leaves out of the schema,
                    // is still stored here.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    Property property = new Property(field);
                    found.add(property);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        if (property.kind != Kind.VALUE) {
                            throw new IllegalArgumentException("Primary key " + type.getName() + "." + field.getName() + " must be a value field.");
                        }
                        key = property;
                    }
                }
            }
            properties = Collections.unmodifiableList(found);
            primaryKey = key;
        }

        Object newInstance() {
            try {
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create a " + type.getName(), e);
            }
        }

        Property valueProperty(String name) {
            for (Property property : properties) {
                if (property.name.equals(name)) {
                    if (property.kind != Kind.VALUE) {
                        throw new IllegalArgumentException("Field '" + name + "' of " + type.getSimpleName() + " is not a value field.");
                    }
                    return property;
                }
            }
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName() + ".");
        }

        Property numericProperty(String name) {
            Property property = valueProperty(name);
            if (!Number.class.isAssignableFrom(boxed(property.type))) {
                throw new IllegalArgumentException("Field '" + name + "' of " + type.getSimpleName() + " is not a number.");
            }
            return property;
        }
    }

    static final class Property {

        final String name;
        final Kind kind;
        /** The field's type, or for a list its element type. */
        final Class<?> type;
        final boolean required;
        private final Field field;

        private Property(Field field) {
            this.field = field;
            this.name = field.getName();
            this.required = field.isAnnotationPresent(Required.class);
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (VALUE_TYPES.contains(fieldType)) {
                kind = Kind.VALUE;
                type = fieldType;
            } else if (RealmModel.class.isAssignableFrom(fieldType)) {
                kind = Kind.OBJECT;
                type = fieldType;
            } else if (fieldType == RealmList.class) {
                Type generic = field.getGenericType();
                Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
                if (element instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) element)) {
                    kind = Kind.OBJECT_LIST;
                } else if (element instanceof Class && VALUE_TYPES.contains(element)) {
                    kind = Kind.VALUE_LIST;
                } else {
                    throw unsupported(field);
                }
                type = (Class<?>) element;
            } else {
                throw unsupported(field);
            }
        }

        private static IllegalArgumentException unsupported(Field field) {
            return new IllegalArgumentException("Field " + field.getDeclaringClass().getName() + "." + field.getName()
                    + " has a type the Realm stand-in can't store: " + field.getGenericType());
        }

        boolean isWholeNumber() {
            Class<?> boxed = boxed(type);
            return boxed == Long.class || boxed == Integer.class || boxed == Short.class || boxed == Byte.class;
        }

        Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
