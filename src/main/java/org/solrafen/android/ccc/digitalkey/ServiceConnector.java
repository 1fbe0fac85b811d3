/*
 * Owns the binding to the digital key service and guards access to its framework interface.
 * withFramework runs a consumer at once when connected. Otherwise it queues the consumer and
 * starts a bind if none is in flight. onServiceConnected publishes the framework and drains the
 * queue, while a failed bindService drains it with null. Disconnect listeners run once on
 * disconnect and are then cleared.
 */
package org.solrafen.android.ccc.digitalkey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

public final class ServiceConnector {
    public final Context context;
    public final Intent intent;
    /**
     * True while a bind is in flight, so compareAndSet lets only one caller start it. It is reset
     * when the connection arrives, drops or fails to bind.
     */
    public final AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * Consumers waiting for the framework. They are added and drained only under the write lock.
     */
    public final CopyOnWriteArrayList pendingActions = new CopyOnWriteArrayList<>();
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Null until connected and again after the binder dies, which sends later calls back through
     * the queue and a new bind.
     */
    public final AtomicReference<IDigitalKeyFramework> framework = new AtomicReference<>();
    public final CopyOnWriteArrayList disconnectListeners = new CopyOnWriteArrayList<>();
    /**
     * Remembers the live connection so a later bind can unbind it.
     */
    private final AtomicReference<ServiceConnection> boundConnection = new AtomicReference<>();

    public ServiceConnector(Context context, Intent servicePackage) {
        this.context = context.getApplicationContext();
        this.intent = servicePackage;
    }

    public final void withFramework(Consumer<IDigitalKeyFramework> callback) {
        // Lock-free path: when connected, the consumer runs on the calling thread.
        if (this.framework.get() != null) {
            callback.accept(this.framework.get());
            return;
        }
        // Under the lock the framework is either still unset, and the action waits in the queue,
        // or was published meanwhile, and the action runs at once.
        runWithWriteLock(() -> {
            IDigitalKeyFramework bound = this.framework.get();
            if (bound != null) {
                callback.accept(bound);
            } else {
                this.pendingActions.add(callback);
            }
        });
        // For example, two calls made before connection both queue. Only the first flips binding
        // to true and binds, and the second just returns.
        if (this.binding.compareAndSet(false, true)) {
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder binder) {
                    Log.d("DigitalKeyFramework", "onServiceConnected" + name.getClassName());
                    IDigitalKeyFramework interface_ = IDigitalKeyFramework.Stub.asInterface(binder);
                    try {
                        // Binder death clears the framework. If linking throws, the framework is
                        // never published and the queue is kept, and the binding reset below lets
                        // the next withFramework call bind again.
                        interface_.asBinder().linkToDeath(() -> ServiceConnector.this.framework.set(null), 0);
                        // Published before draining, so a withFramework call that takes the lock
                        // after this point runs its consumer directly instead of queuing it.
                        ServiceConnector.this.framework.set(interface_);
                        // Each queued action receives the connected framework once. The queue is
                        // then cleared so none of them runs twice.
                        ServiceConnector.this.runWithWriteLock(() -> {
                            ServiceConnector.this.pendingActions.forEach(action -> ((Consumer<IDigitalKeyFramework>) action).accept(interface_));
                            ServiceConnector.this.pendingActions.clear();
                        });
                    } catch (RemoteException e) {
                        Log.e("DigitalKeyFramework", "connected", e);
                    }
                    ServiceConnector.this.binding.set(false);
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                    Log.d("DigitalKeyFramework", "onServiceDisconnected" + name.getClassName());
                    // Each listener runs once. Later disconnects reach only listeners registered
                    // again, as DigitalKeyClientFactory does.
                    ServiceConnector.this.disconnectListeners.forEach(listener -> ((Runnable) listener).run());
                    ServiceConnector.this.disconnectListeners.clear();
                    ServiceConnector.this.binding.set(false);
                }
            };
            boolean servicePackage = this.context.bindService(this.intent, connection, Context.BIND_AUTO_CREATE);
            // The earlier connection, if any, is released once the new bind is requested.
            ServiceConnection previous = this.boundConnection.getAndSet(connection);
            if (previous != null) {
                try {
                    this.context.unbindService(previous);
                } catch (IllegalArgumentException e) {
                    Log.e("DigitalKeyFramework", "unbindService", e);
                }
            }
            if (!servicePackage) {
                // Every queued action gets a null framework, which SafeRemoteCall reports as 21012.
                runWithWriteLock(() -> {
                    this.pendingActions.forEach(action -> ((Consumer<IDigitalKeyFramework>) action).accept(null));
                    this.pendingActions.clear();
                });
                this.binding.set(false);
            }
            Log.d("DigitalKeyFramework", "bindService " + servicePackage);
        }
    }

    public final void runWithWriteLock(Runnable action) {
        // Only the write lock is taken, so it acts as a plain mutex. Being reentrant, it lets a
        // consumer run under it call withFramework on the same thread without deadlock.
        Lock lock = ((ReadWriteLock) this.lock).writeLock();
        lock.lock();
        try {
            action.run();
        } finally {
            lock.unlock();
        }
    }
}
