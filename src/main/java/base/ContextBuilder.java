package base;

import destination.Destination;

import java.util.HashMap;

import priority.Priorities;

// Собирает Destination и держит запланированные, пока их не заберёт выгрузка.
public class ContextBuilder {
    private String name;
    public Priorities priority;
    public byte[] extras;
    // Waiting destinations with their attempt number.
    public final HashMap<Destination, Integer> scheduled = new HashMap<>();

    public ContextBuilder setName(String name) { this.name = name; return this; }

    public Destination build() { return new Destination(name, priority, extras); }

    // One already waiting keeps its attempt unless force is true.
    public synchronized void schedule(Destination d, int attempt, boolean force) {
        if (force) scheduled.put(d, attempt); else scheduled.putIfAbsent(d, attempt);
    }
}
