package priority;

// Stored as its ordinal.
public enum Priorities {
    DEFAULT, LOW, HIGH;

    public static Priorities fromValue(int stored) { return values()[stored]; }
}
