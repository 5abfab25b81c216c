/*
 * Stands in for Realm (Realm's Android native library does not load on the JVM): an in-memory
 * object store of the app's process, one table per model class, empty after init. Queries return
 * the stored instances, so a change made to one of them is kept.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm implements Closeable {

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> sTables = new HashMap<>();
    private static final Set<RealmObject> sStored = Collections.newSetFromMap(new IdentityHashMap<>());
    private static boolean sInitialised;

    private Realm() {
    }

    /**
     * Starts with an empty store.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            sTables.clear();
            sStored.clear();
            sInitialised = true;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        if (!sInitialised) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm();
    }

    /**
     * Writes apply at once: a transaction only marks where they happen.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @Override
    public void close() {
    }

    /**
     * Stores the object and the objects it links to, directly or through its lists, and returns
     * the stored instance. An object whose @PrimaryKey value is already stored updates that
     * stored instance; an object of a class without a key is added.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            return copy(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        synchronized (LOCK) {
            Map<RealmObject, RealmObject> copies = new IdentityHashMap<>();
            List<E> stored = new ArrayList<>();
            for (E object : objects) {
                stored.add(copy(object, copies));
            }
            return stored;
        }
    }

    /**
     * Stores copies of the objects as new entries. The app copies objects of classes without a
     * @PrimaryKey this way, which copy() always adds.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copyToRealmOrUpdate(objects);
    }

    public void insert(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    /**
     * Removes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            List<RealmObject> table = table(clazz);
            sStored.removeAll(table);
            table.clear();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (LOCK) {
            @SuppressWarnings("unchecked")
            List<E> table = (List<E>) table(clazz);
            return new RealmQuery<>(table);
        }
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            if (sStored.remove(object)) {
                table(object.getClass()).removeIf(stored -> stored == object);
            }
        }
    }

    /**
     * Reads a field of the object by its name, wherever the model class declares it.
     */
    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Looked up in the superclass next.
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + object.getClass().getName());
    }

    /**
     * Equality of a field value and a query value; whole numbers of any width compare by value.
     */
    static boolean same(Object fieldValue, Object value) {
        if (isWhole(fieldValue) && isWhole(value)) {
            return ((Number) fieldValue).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(fieldValue, value);
    }

    private static boolean isWhole(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }

    private static List<RealmObject> table(Class<?> clazz) {
        return sTables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object, Map<RealmObject, RealmObject> copies) {
        RealmObject done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        List<RealmObject> table = table(object.getClass());
        E stored = sStored.contains(object) ? object : findByKey(table, object);
        if (stored == null) {
            stored = newInstance((Class<E>) object.getClass());
            table.add(stored);
            sStored.add(stored);
        }
        copies.put(object, stored);
        try {
            for (Field field : storedFields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value, copies);
                } else if (RealmList.class.isAssignableFrom(field.getType())) {
                    // A stored list is never null, as Realm's managed lists are not.
                    RealmList<Object> list = new RealmList<>();
                    if (value != null) {
                        for (Object item : (List<?>) value) {
                            list.add(item instanceof RealmObject ? copy((RealmObject) item, copies) : item);
                        }
                    }
                    value = list;
                }
                field.set(stored, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E findByKey(List<RealmObject> table, E object) {
        for (Field field : storedFields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = read(object, field.getName());
                for (RealmObject stored : table) {
                    if (Objects.equals(read(stored, field.getName()), key)) {
                        return (E) stored;
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }
}
