package transport;

import base.ContextStep;
import exec.Completion;
import exec.ExecutionContext;
import util.Utils;

/**
 * Same check as ValidatingAdapter, but runs in the context given to the constructor.
 */
public final class ValidatingWrapper extends ContextStep {
    @Override
    public final Object validate(Object obj) {
        Utils.checkResult(obj);
        return obj;
    }

    public ValidatingWrapper(Completion completion, ExecutionContext context) {
        super(completion, context);
    }
}
