package base;

import exec.Completion;
import exec.ExecutionContext;

/**
 * A step between a result and its completion: validate runs in createExecutor()'s context, and
 * the completion gets what it returned or what it threw.
 */
public abstract class BaseStep implements Completion {
    private final Completion completion;

    public BaseStep(Completion completion) { this.completion = completion; }

    public abstract ExecutionContext createExecutor();
    public abstract Object validate(Object obj);

    @Override public void resume(Object result) {
        createExecutor().execute(() -> {
            Object out;
            try { out = validate(result); } catch (Throwable t) { out = t; }
            completion.resume(out);
        });
    }
}
