package exec;

// Runs each command at once on the calling thread.
public enum EmptyExecutionContext implements ExecutionContext {
    INSTANCE;

    @Override public void execute(Runnable command) { command.run(); }
}
