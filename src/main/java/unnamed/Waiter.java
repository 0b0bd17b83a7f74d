/*
 * One waiting thread in a Node's waiter list, linked through next.
 */
package unnamed;

public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}
