// Stand-in for Realm Java's io.realm.Realm (the served library needs librealm-jni.so and the Realm
// Gradle bytecode transformer, neither of which runs on the JVM). Objects are kept in memory by
// RealmStore and the whole store is written to <filesDir>/default.realm.json on every committed
// write transaction, and read back on the first getDefaultInstance() after a start.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Realm implements Closeable {

    /**
     * A block of work run inside a write transaction: committed when it returns, cancelled when
     * it throws.
     */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static File defaultFile;
    private static ExecutorService asyncExecutor;

    private final RealmStore store;
    private final Thread thread;
    private boolean closed;

    Realm(RealmStore store) {
        this.store = store;
        this.thread = Thread.currentThread();
        store.handleOpened();
    }

    /**
     * Sets the default Realm to the file default.realm.json in the app's files dir; nothing is read
     * until the first getDefaultInstance(). (A later call with another files dir, as from a new
     * Robolectric application, moves the default there.)
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initDirectory(context.getFilesDir());
    }

    static synchronized void initDirectory(File filesDir) {
        defaultFile = new File(filesDir, RealmStore.DEFAULT_FILE_NAME);
    }

    public static Realm getDefaultInstance() {
        File file;
        synchronized (Realm.class) {
            file = defaultFile;
        }
        if (file == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(file);
    }

    /** Opens (loading it on first use) the store kept in the given file. */
    static Realm getInstance(File file) {
        return new Realm(RealmStore.open(file));
    }

    public void beginTransaction() {
        checkUsable();
        store.begin();
    }

    public void commitTransaction() {
        checkUsable();
        store.commit();
    }

    public void executeTransaction(Transaction transaction) {
        checkUsable();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        store.begin();
        try {
            transaction.execute(this);
            store.commit();
        } catch (Throwable e) {
            if (store.isInTransaction()) {
                store.cancel();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction later, with its own Realm instance: on the calling thread's Looper when
     * it has one (after the current message), otherwise on a background thread. A failure is
     * rolled back and then thrown there.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        postTransaction(transaction, null, null);
    }

    /**
     * Like the form above, then calls onSuccess, or onError with the failure once it is rolled
     * back. Callbacks need a Looper thread, as they are delivered there.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction with callback is not possible.");
        }
        postTransaction(transaction, onSuccess, onError);
    }

    private void postTransaction(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                 final Transaction.OnError onError) {
        checkUsable();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final RealmStore target = store;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm(target);
                try {
                    realm.executeTransaction(transaction);
                } catch (RuntimeException | Error e) {
                    if (onError == null) {
                        throw e;
                    }
                    onError.onError(e);
                    return;
                } finally {
                    realm.close();
                }
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(task);
        } else {
            asyncExecutor().execute(task);
        }
    }

    /**
     * Stores a copy of the object (and of the unmanaged objects it points at); the object itself
     * stays unmanaged. A stored object with the same primary key is overwritten in place.
     */
    public void insertOrUpdate(RealmModel object) {
        checkUsable();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.insertOrUpdate(object);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkUsable();
        return new RealmQuery<>(this, store, clazz);
    }

    /**
     * Closing the last open instance of a thread cancels a write transaction that thread left
     * open.
     */
    @Override
    public void close() {
        checkThread();
        if (!closed) {
            closed = true;
            store.handleClosed();
        }
    }

    void checkUsable() {
        checkThread();
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    private static synchronized ExecutorService asyncExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "RealmAsyncTransaction");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return asyncExecutor;
    }
}
