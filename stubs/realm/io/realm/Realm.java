// In-memory Realm stand-in: a cheap handle on the one in-memory store of the process (RealmStore).
// Realm.init starts that store empty; every handle of every thread and configuration reaches it.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    /** The module of the app's own model classes. */
    @RealmModule(allClasses = true)
    private static final class DefaultRealmModule {
    }

    private static final Object DEFAULT_MODULE = new DefaultRealmModule();

    /** Runs the asynchronous transactions, one after another. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Realm async transaction");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile RealmStore processStore;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private final RealmConfiguration configuration;
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /** Starts the store of this process, empty, and a default configuration. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        processStore = new RealmStore();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static boolean isInitialized() {
        return processStore != null;
    }

    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(processStore, configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(processStore, configuration);
    }

    /** Waits for the write lock (held by any other thread's transaction), then opens a transaction. */
    public void beginTransaction() {
        checkOpen();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitTransaction();
    }

    /** Commits what the transaction wrote, or, if it throws, discards it and rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.isInTransaction()) store.cancelTransaction();
            throw e;
        }
        if (store.isInTransaction()) store.commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread with a handle of its own. The callbacks are posted
     * to the calling thread's Looper when it has one, and otherwise run on the background thread. A
     * failure without an onError is thrown as a RealmException in the same place.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        final Handler caller = looper == null ? null : new Handler(looper);
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm realm = new Realm(store, configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            Runnable callback;
            if (error == null) {
                if (onSuccess == null) return;
                callback = onSuccess::onSuccess;
            } else if (onError != null) {
                callback = () -> onError.onError(error);
            } else {
                callback = () -> {
                    throw new RealmException("Async transaction failed", error);
                };
            }
            if (caller != null) caller.post(callback);
            else callback.run();
        });
    }

    /**
     * Copies the values of an unmanaged object (and of the objects and lists it links to) into the
     * stored object of the same primary key, creating it if absent, and returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null object cannot be inserted into Realm.");
        }
        store.insertOrUpdate(Collections.singletonList(object));
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkOpen();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.insertOrUpdate(objects);
    }

    /** An unmanaged deep copy of a stored object, which later writes do not change. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        return store.copyFromRealm(realmObject);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    /** Writes every stored object to a new file as readable JSON, grouped by class. */
    public void writeCopyTo(File destination) throws IOException {
        checkOpen();
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        store.writeJson(destination);
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
