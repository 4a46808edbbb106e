// In-memory Realm stand-in: the live result of a query. Every read runs the query again on the
// store, so the results follow later writes; an iteration walks the rows found when it starts.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final RealmList<E> list;
    private final RealmQuery.Condition condition;
    private final String sortField;

    /** The rows of the class (or the elements of the list) that meet the condition, sorted by the field if given. */
    RealmResults(RealmStore store, Class<E> clazz, RealmList<E> list, RealmQuery.Condition condition, String sortField) {
        this.store = store;
        this.clazz = clazz;
        this.list = list;
        this.condition = condition;
        this.sortField = sortField;
    }

    private List<E> rows() {
        return store.find(clazz, list, condition, sortField);
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    /** Deletes every object in the results from the store; false when there was none. */
    public boolean deleteAllFromRealm() {
        List<E> rows = rows();
        store.delete(rows);
        return !rows.isEmpty();
    }
}
