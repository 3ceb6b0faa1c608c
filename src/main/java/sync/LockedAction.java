/*
 * A unit of work that returns one result from execute.
 */
package sync;

public interface LockedAction {
    Object execute();
}
