/*
 * Callback that receives a step's result, or the Throwable it threw.
 */
package exec;

public interface Completion {
    void resume(Object result);
}
