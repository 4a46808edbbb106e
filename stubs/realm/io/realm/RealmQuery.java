// In-memory Realm stand-in: a query over the stored objects of one class. Field names are the
// models' Java field names; a dotted name follows RealmObject and RealmList links ("market.id"), and
// a condition on a list holds when it holds for any element.
// Conditions are joined by AND; or() starts an alternative; not() negates the next condition or group.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RealmQuery<E> {
    interface Condition {
        boolean test(Object row);
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    /** A group of alternatives, each a list of conditions that must all hold. */
    private static final class Group {
        final boolean negated;
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        /** The group as it stands now; conditions added later do not change it. */
        Condition toCondition() {
            final List<List<Condition>> copy = new ArrayList<>();
            for (List<Condition> all : alternatives) copy.add(new ArrayList<>(all));
            return row -> {
                boolean any = false;
                for (List<Condition> all : copy) {
                    boolean holds = true;
                    for (Condition condition : all) {
                        if (!condition.test(row)) {
                            holds = false;
                            break;
                        }
                    }
                    if (holds) {
                        any = true;
                        break;
                    }
                }
                return any != negated;
            };
        }
    }

    private final RealmStore store;
    private final Class<E> clazz;
    /** The open groups, innermost last. */
    private final ArrayDeque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new Group(false));
    }

    private RealmQuery<E> add(final String fieldName, final ValueTest test) {
        // Only the path is checked here, not the field's type, so a value of another type than the
        // field never matches. Realm instead throws IllegalArgumentException for a condition whose
        // value type does not fit the field.
        RealmStore.checkPath(clazz, fieldName);
        final boolean negated = negateNext;
        negateNext = false;
        groups.getLast().add(row -> {
            boolean any = false;
            for (Object value : RealmStore.values(row, fieldName)) {
                if (test.test(value)) {
                    any = true;
                    break;
                }
            }
            return any != negated;
        });
        return this;
    }

    private static boolean equal(Object value, String expected, Case casing) {
        if (casing == Case.INSENSITIVE && value instanceof String && expected != null) {
            return ((String) value).equalsIgnoreCase(expected);
        }
        return Objects.equals(value, expected);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values, final Case casing) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        final String[] expected = values.clone();
        return add(fieldName, v -> {
            for (String one : expected) {
                if (equal(v, one, casing)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        final String lowerValue = value.toLowerCase(Locale.ROOT);
        return add(fieldName, v -> v instanceof String && (casing == Case.SENSITIVE
                ? ((String) v).contains(value)
                : ((String) v).toLowerCase(Locale.ROOT).contains(lowerValue)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> greaterThan(String fieldName, final Date value) {
        return add(fieldName, v -> v instanceof Date && ((Date) v).compareTo(value) > 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.addLast(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Group group = groups.removeLast();
        groups.getLast().add(group.toCondition());
        return this;
    }

    public RealmQuery<E> or() {
        groups.getLast().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, null, condition(), null);
    }

    /** The first object that meets the query, or null. */
    public E findFirst() {
        List<E> rows = store.find(clazz, null, condition(), null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Condition condition() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup(): every beginGroup() needs one");
        }
        return groups.getFirst().toCondition();
    }
}
