package tasks;

import java.util.ArrayList;

/**
 * Completed once, by setResult(result) or by setting complete and error under lock. Success
 * listeners run on completion, or at once when it has already succeeded.
 */
public class OperationImpl implements Operation {
    public final Object lock = new Object();
    public boolean complete, canceled;
    public Exception error;
    public Object result;
    private final ArrayList<SuccessListener> listeners = new ArrayList<>();

    @Override public boolean isSuccessful() {
        synchronized (lock) { return complete && !canceled && error == null; }
    }
    @Override public Exception getError() {
        synchronized (lock) { return error; }
    }
    @Override public Operation addOnSuccessListener(SuccessListener listener) {
        synchronized (lock) {
            if (!complete) { listeners.add(listener); return this; }
        }
        if (isSuccessful()) listener.onSuccess(result);
        return this;
    }
    // Completes with this result unless already complete.
    public void setResult(Object result) {
        synchronized (lock) {
            if (complete) return;
            complete = true; this.result = result;
        }
        for (SuccessListener l : listeners) l.onSuccess(result);
    }
}
