/*
 * Maps a finished operation to a new result, and may throw any Throwable.
 */
package tasks;

public interface ResultMapper {
    Object then(Operation done) throws Throwable;
}
