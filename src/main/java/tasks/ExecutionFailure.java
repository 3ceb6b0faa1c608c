package tasks;

// Непроверяемая обёртка над ошибкой выполнения.
public class ExecutionFailure extends RuntimeException {
    public ExecutionFailure(Throwable cause) { super(cause); }
}
