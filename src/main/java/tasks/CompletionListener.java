/*
 * Receives an operation once it is done.
 */
package tasks;

public interface CompletionListener {
    void onComplete(Operation done);
}
