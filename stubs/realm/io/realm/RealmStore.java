// In-memory Realm stand-in: the one store of the process behind every Realm handle. It keeps the
// managed objects in tables by class and primary key, guarded by one lock: a write transaction holds
// it from begin to commit, and a read holds it while it runs, so readers see only committed writes.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /** The stored fields of a model class: its own and inherited fields, less static, transient and @Ignore ones. */
    static final class Schema {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final List<Field> required = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Schema(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.getName().contains("$") || field.isAnnotationPresent(Ignore.class)) continue;
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field;
                    if (field.isAnnotationPresent(Required.class)) required.add(field);
                }
            }
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + type.getSimpleName() + "'.");
            }
            return field;
        }
    }

    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();

    static Schema schema(Class<?> type) {
        return SCHEMAS.computeIfAbsent(type, Schema::new);
    }

    private final ReentrantLock lock = new ReentrantLock();
    private volatile Thread writer;
    /** Rows by class, each table keyed by primary key (or by a key of its own for a class without one). */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    /** While a transaction runs: the tables, each row's field values and each list's elements at its start. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private IdentityHashMap<Object, Object[]> savedValues;

    // region transactions

    void beginTransaction() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        lock.lock();
        writer = Thread.currentThread();
        savedTables = new LinkedHashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            for (RealmObject row : table.getValue().values()) {
                List<Field> fields = schema(row.getClass()).fields;
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = read(fields.get(i), row);
                    if (values[i] instanceof RealmList) savedValues.put(values[i], ((RealmList<?>) values[i]).items);
                }
                savedValues.put(row, values);
            }
        }
    }

    void commitTransaction() {
        checkWrite();
        endTransaction();
    }

    /** Puts back every row, field and list as the transaction found them. */
    void cancelTransaction() {
        checkWrite();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject row : table.values()) {
                if (!savedValues.containsKey(row)) row.realmRemoved = true;
            }
        }
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<Object, Object[]> saved : savedValues.entrySet()) {
            if (saved.getKey() instanceof RealmList) {
                ((RealmList<?>) saved.getKey()).items = saved.getValue();
            } else {
                RealmObject row = (RealmObject) saved.getKey();
                List<Field> fields = schema(row.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) write(fields.get(i), row, saved.getValue()[i]);
                row.realmRemoved = false;
            }
        }
        endTransaction();
    }

    private void endTransaction() {
        savedTables = null;
        savedValues = null;
        writer = null;
        lock.unlock();
    }

    boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    void checkWrite() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // endregion

    // region writes

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (schema(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) copy(object, new IdentityHashMap<>());
    }

    void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkWrite();
        Map<RealmObject, RealmObject> copied = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            if (object == null) throw new IllegalArgumentException("Null object cannot be inserted into Realm.");
            copy(object, copied);
        }
    }

    /** The stored object for one added to a managed RealmList. */
    RealmObject adopt(RealmObject object) {
        return copy(object, new IdentityHashMap<>());
    }

    /**
     * The stored counterpart of an object: itself when it is already stored here, otherwise the stored
     * object of its primary key (new if absent) with the object's field values copied in. Linked
     * objects and list elements are copied the same way; `copied` maps what this write copied already.
     */
    private RealmObject copy(RealmObject source, Map<RealmObject, RealmObject> copied) {
        if (source.realmStore == this) {
            if (source.realmRemoved) throw new IllegalArgumentException("The object was deleted from Realm.");
            return source;
        }
        RealmObject target = copied.get(source);
        if (target != null) return target;
        Class<?> type = source.getClass();
        Schema schema = schema(type);
        for (Field field : schema.required) {
            if (read(field, source) == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' of "
                        + type.getSimpleName() + " to null.");
            }
        }
        Object key = schema.primaryKey != null ? read(schema.primaryKey, source) : new Object();
        LinkedHashMap<Object, RealmObject> table = tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
        target = table.get(key);
        if (target == null) {
            // The stored object is a plain instance of the model class, so setting one of its
            // fields needs no write transaction here. Realm instead throws IllegalStateException
            // when a managed object is changed outside a transaction.
            target = newInstance(type);
            target.realmStore = this;
            target.realmKey = key;
            table.put(key, target);
        }
        copied.put(source, target);
        for (Field field : schema.fields) {
            Object value = read(field, source);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, copied);
            } else if (value instanceof RealmList) {
                Object[] items = ((RealmList<?>) value).items.clone();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof RealmObject) items[i] = copy((RealmObject) items[i], copied);
                }
                // A stored object keeps its list, so a reference to that list sees the new elements.
                Object current = read(field, target);
                RealmList<?> list = current instanceof RealmList && ((RealmList<?>) current).realmStore == this
                        ? (RealmList<?>) current : new RealmList<>();
                list.realmStore = this;
                list.items = items;
                value = list;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            write(field, target, value);
        }
        return target;
    }

    /** Deletes the objects; links to them become null and lists drop them. */
    void delete(Collection<?> objects) {
        checkWrite();
        Set<Object> removed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object object : objects) {
            RealmObject row = (RealmObject) object;
            if (removed.contains(row)) continue;
            if (row.realmStore != this || row.realmRemoved) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
            }
            tables.get(row.getClass()).remove(row.realmKey);
            row.realmRemoved = true;
            removed.add(row);
        }
        if (removed.isEmpty()) return;
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject row : table.values()) {
                for (Field field : schema(row.getClass()).fields) {
                    Object value = read(field, row);
                    if (value instanceof RealmObject && removed.contains(value)) {
                        write(field, row, null);
                    } else if (value instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) value;
                        List<Object> kept = new ArrayList<>();
                        for (Object item : list.items) if (!removed.contains(item)) kept.add(item);
                        if (kept.size() < list.items.length) list.items = kept.toArray();
                    }
                }
            }
        }
    }

    // endregion

    // region reads

    /** The rows of the class (or the elements of the list) meeting the condition, sorted by the field if given. */
    @SuppressWarnings("unchecked")
    <E> List<E> find(Class<E> type, RealmList<E> list, RealmQuery.Condition condition, final String sortField) {
        // Reads take the same lock as a write transaction, so a read on another thread waits until
        // that transaction commits or is cancelled. In Realm, readers are never blocked by a
        // writer.
        lock.lock();
        try {
            Collection<?> source = list != null ? list
                    : tables.getOrDefault(type, new LinkedHashMap<>()).values();
            List<E> rows = new ArrayList<>();
            for (Object row : source) {
                if (condition == null || condition.test(row)) rows.add((E) row);
            }
            if (sortField != null) {
                Comparator<Comparable<Object>> order = Comparator.nullsFirst(Comparator.naturalOrder());
                rows.sort((a, b) -> order.compare(sortKey(a, sortField), sortKey(b, sortField)));
            }
            return rows;
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null || object.realmStore != this || object.realmRemoved) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        lock.lock();
        try {
            return (E) detach(object, new IdentityHashMap<>());
        } finally {
            lock.unlock();
        }
    }

    /** An unmanaged copy of a value: objects and lists deeply, each object once. */
    private Object detach(Object value, Map<Object, Object> copies) {
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof RealmList) {
            Object[] items = ((RealmList<?>) value).items.clone();
            for (int i = 0; i < items.length; i++) items[i] = detach(items[i], copies);
            RealmList<Object> list = new RealmList<>();
            list.items = items;
            return list;
        }
        if (!(value instanceof RealmObject)) return value;
        Object copy = copies.get(value);
        if (copy != null) return copy;
        RealmObject target = newInstance(value.getClass());
        copies.put(value, target);
        for (Field field : schema(value.getClass()).fields) write(field, target, detach(read(field, value), copies));
        return target;
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> sortKey(Object row, String path) {
        List<Object> values = values(row, path);
        return values.isEmpty() ? null : (Comparable<Object>) values.get(0);
    }

    /** The values a field path reaches from a row: one per link, one per element of each list on the way. */
    static List<Object> values(Object row, String path) {
        List<Object> current = Collections.singletonList(row);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                Object value = object == null ? null : read(schema(object.getClass()).field(name), object);
                if (value instanceof RealmList) next.addAll((RealmList<?>) value);
                else next.add(value);
            }
            current = next;
        }
        return current;
    }

    /** Throws when a field path does not name fields of the class and the classes it links to. */
    static void checkPath(Class<?> type, String path) {
        for (String name : path.split("\\.")) {
            if (type == null) throw new IllegalArgumentException("Invalid query: '" + path + "' goes past a field that is no link.");
            Field field = schema(type).field(name);
            Type linked = field.getType();
            if (field.getType() == RealmList.class && field.getGenericType() instanceof ParameterizedType) {
                linked = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            }
            type = linked instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) linked) ? (Class<?>) linked : null;
        }
    }

    /**
     * Writes every row as JSON, grouped by class name. A link is written as the linked object's
     * primary key, or, for a class without one, as its position among the rows of its class.
     */
    void writeJson(File destination) throws IOException {
        if (destination.exists()) throw new IOException("The destination file already exists: " + destination);
        // The copy is JSON, unlike Realm's writeCopyTo, which writes a Realm file that can itself
        // be opened as a Realm.
        Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        JsonObject root = new JsonObject();
        lock.lock();
        try {
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                for (RealmObject row : table.getValue().values()) {
                    JsonObject json = new JsonObject();
                    for (Field field : schema(row.getClass()).fields) {
                        Object value = read(field, row);
                        if (value instanceof RealmList) {
                            JsonArray items = new JsonArray();
                            for (Object item : ((RealmList<?>) value).items) items.add(reference(item, gson));
                            json.add(field.getName(), items);
                        } else {
                            json.add(field.getName(), reference(value, gson));
                        }
                    }
                    rows.add(json);
                }
                root.add(table.getKey().getSimpleName(), rows);
            }
        } finally {
            lock.unlock();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(destination), StandardCharsets.UTF_8)) {
            gson.toJson(root, out);
        }
    }

    private JsonElement reference(Object value, Gson gson) {
        if (!(value instanceof RealmObject)) return gson.toJsonTree(value);
        RealmObject row = (RealmObject) value;
        Schema schema = schema(row.getClass());
        if (schema.primaryKey != null) return gson.toJsonTree(read(schema.primaryKey, row));
        return new JsonPrimitive(new ArrayList<>(tables.get(row.getClass()).keySet()).indexOf(row.realmKey));
    }

    // endregion

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + type.getName()
                    + "; a model class needs a constructor without arguments.", e);
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
