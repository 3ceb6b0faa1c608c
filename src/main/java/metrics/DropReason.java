package metrics;

// Stored as its ordinal.
public enum DropReason {
    REASON_UNKNOWN, MESSAGE_TOO_OLD;

    public static DropReason fromValue(int stored) { return values()[stored]; }
}
