/*
 * A runnable unit of app work that a dialog button can run (DialogClickHandler kind 0);
 * ActivityAction is one.
 */
package unnamed;

public interface Task extends Runnable {
}
