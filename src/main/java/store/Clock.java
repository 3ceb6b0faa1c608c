/*
 * Millisecond time source; WALL reads the system clock, and tests pass lambdas.
 */
package store;

public interface Clock {
    Clock WALL = System::currentTimeMillis;

    long getTime();
}
