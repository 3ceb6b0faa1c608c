package transport;

import base.BaseStep;
import exec.Completion;
import exec.EmptyExecutionContext;
import exec.ExecutionContext;
import util.Utils;

/**
 * Passes results through after Utils.checkResult and runs with the shared empty execution context.
 */
public final class ValidatingAdapter extends BaseStep {
    @Override
    public final ExecutionContext createExecutor() {
        return EmptyExecutionContext.INSTANCE;
    }

    @Override
    public final Object validate(Object obj) {
        Utils.checkResult(obj);
        return obj;
    }

    public ValidatingAdapter(Completion completion) {
        super(completion);
    }
}
