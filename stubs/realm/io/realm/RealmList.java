// In-memory Realm stand-in: the list type of model fields. Unmanaged it is a plain list. The list of
// a managed object belongs to the store: changing it needs a write transaction, and objects added
// to it are copied into the store, as copyToRealmOrUpdate does.
package io.realm;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    /** Replaced on every change, never changed in place, so a reader on another thread sees a whole list. */
    volatile Object[] items = new Object[0];
    /** The store of the managed object owning this list, or null while unmanaged. */
    transient RealmStore realmStore;

    public RealmList() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int location) {
        return (E) items[location];
    }

    @Override
    public int size() {
        return items.length;
    }

    /** Walks the elements the list holds when the iteration starts. */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() {
        return ((List<E>) Arrays.asList(items)).iterator();
    }

    @Override
    public synchronized E set(int location, E object) {
        Object[] changed = items.clone();
        E previous = get(location);
        changed[location] = adopt(object);
        items = changed;
        return previous;
    }

    @Override
    public synchronized void add(int location, E object) {
        Object[] current = items;
        if (location < 0 || location > current.length) throw new IndexOutOfBoundsException("Index: " + location);
        Object[] changed = new Object[current.length + 1];
        System.arraycopy(current, 0, changed, 0, location);
        changed[location] = adopt(object);
        System.arraycopy(current, location, changed, location + 1, current.length - location);
        items = changed;
    }

    @Override
    public synchronized boolean addAll(Collection<? extends E> collection) {
        Object[] added = collection.toArray();
        for (int i = 0; i < added.length; i++) added[i] = adopt(added[i]);
        Object[] current = items;
        Object[] changed = Arrays.copyOf(current, current.length + added.length);
        System.arraycopy(added, 0, changed, current.length, added.length);
        items = changed;
        return added.length > 0;
    }

    @Override
    public synchronized E remove(int location) {
        if (realmStore != null) realmStore.checkWrite();
        Object[] current = items;
        E removed = get(location);
        Object[] changed = new Object[current.length - 1];
        System.arraycopy(current, 0, changed, 0, location);
        System.arraycopy(current, location + 1, changed, location, current.length - location - 1);
        items = changed;
        return removed;
    }

    @Override
    public synchronized void clear() {
        if (realmStore != null) realmStore.checkWrite();
        items = new Object[0];
    }

    /** The elements sorted by a field, ascending, as live results. Managed lists only. */
    public RealmResults<E> sort(String fieldName) {
        checkManaged();
        return new RealmResults<>(realmStore, null, this, null, fieldName);
    }

    /** Deletes every element from the store, which also empties this list. Managed lists only. */
    public boolean deleteAllFromRealm() {
        checkManaged();
        Object[] current = items;
        realmStore.delete(Arrays.asList(current));
        return current.length > 0;
    }

    private Object adopt(Object object) {
        if (realmStore == null) return object;
        realmStore.checkWrite();
        return object instanceof RealmObject ? realmStore.adopt((RealmObject) object) : object;
    }

    private void checkManaged() {
        if (realmStore == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
    }
}
