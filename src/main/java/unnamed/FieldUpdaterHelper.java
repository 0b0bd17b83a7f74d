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
            AtomicReferenceFieldUpdater threadUpdater,
            AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater waitersUpdater,
            AtomicReferenceFieldUpdater listenersUpdater,
            AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean casListeners(Node node, Listener listener) {
        while (!this.listenersUpdater.compareAndSet(node, listener, Listener.CLEARED)) {
            if (listenersUpdater.get(node) != listener) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean casValue(Node node, Object expected, Object update) {
        while (!this.valueUpdater.compareAndSet(node, expected, update)) {
            if (valueUpdater.get(node) != expected) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean casWaiters(Node node, Waiter expected, Waiter update) {
        while (!this.waitersUpdater.compareAndSet(node, expected, update)) {
            if (waitersUpdater.get(node) != expected) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        // lazySet is an ordered store without a full fence, so other threads may observe it
        // slightly later than a volatile write.
        this.nextUpdater.lazySet(waiter, next);
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }
}
