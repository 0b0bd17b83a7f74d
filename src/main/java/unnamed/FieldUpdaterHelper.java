/*
 * Implements the AtomicHelper compare-and-set and store operations on Node and Waiter fields
 * through AtomicReferenceFieldUpdater, without locks; SynchronizedHelper offers the same
 * operations using locks. Each cas method succeeds only while the field still holds the expected
 * value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FieldUpdaterHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;

    /**
     * Updaters are assigned as thread, next, waiters, listeners, value, an order unlike the field
     * declarations, so callers must pass them in this parameter order.
     */
    public FieldUpdaterHelper(
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater,
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2,
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3,
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4,
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        super();
        this.threadUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.waitersUpdater = atomicReferenceFieldUpdater3;
        this.listenersUpdater = atomicReferenceFieldUpdater4;
        this.valueUpdater = atomicReferenceFieldUpdater5;
    }

    @Override
    public final boolean casListeners(Node node, Listener listener) {
        Listener CLEARED = Listener.CLEARED;

        while (!this.listenersUpdater.compareAndSet(node, listener, CLEARED)) {
            if (listenersUpdater.get(node) != listener) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean casValue(Node node, Object obj, Object obj2) {
        while (!this.valueUpdater.compareAndSet(node, obj, obj2)) {
            if (valueUpdater.get(node) != obj) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean casWaiters(Node node, Waiter waiter, Waiter waiter2) {
        while (!this.waitersUpdater.compareAndSet(node, waiter, waiter2)) {
            if (waitersUpdater.get(node) != waiter) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void putNext(Waiter waiter, Waiter waiter2) {
        // lazySet is an ordered store without a full fence, so other threads may observe it
        // slightly later than a volatile write.
        this.nextUpdater.lazySet(waiter, waiter2);
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }
}
