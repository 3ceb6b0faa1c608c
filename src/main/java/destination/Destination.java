/*
 * Value type naming an upload target by name, priority and extras, built directly or through
 * builder(). It serves as a HashMap key in ContextBuilder.scheduled.
 */
package destination;

import base.ContextBuilder;

import java.util.Arrays;
import java.util.Objects;

import priority.Priorities;

// Куда отправлять события; равны при равных имени, приоритете и extras.
public final class Destination {
    public final String name;
    public final Priorities priority;
    public final byte[] extras;

    public Destination(String name, Priorities priority, byte[] extras) {
        this.name = name; this.priority = priority; this.extras = extras;
    }

    public static ContextBuilder builder() { return new ContextBuilder(); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Destination)) return false;
        Destination d = (Destination) o;
        // Extras compare by content, so equal bytes in separate arrays match; a null name or null
        // extras matches only null.
        return Objects.equals(name, d.name) && priority == d.priority && Arrays.equals(extras, d.extras);
    }
    @Override public int hashCode() { return Objects.hash(name, priority) * 31 + Arrays.hashCode(extras); }
}
