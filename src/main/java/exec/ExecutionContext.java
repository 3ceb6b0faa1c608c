/*
 * Executor type that steps run on; EmptyExecutionContext runs commands inline.
 */
package exec;

import java.util.concurrent.Executor;

public interface ExecutionContext extends Executor {}
