/*
 * Binds a BaseStep to a fixed executor: validate and the completion run on the context passed in.
 */
package base;

import exec.Completion;
import exec.ExecutionContext;

// Шаг, который выполняется в переданном контексте.
public abstract class ContextStep extends BaseStep {
    private final ExecutionContext context;

    public ContextStep(Completion completion, ExecutionContext context) {
        super(completion);
        this.context = context;
    }

    @Override public ExecutionContext createExecutor() { return context; }
}
