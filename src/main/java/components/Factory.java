/*
 * Builds one component from the registry it is given.
 */
package components;

public interface Factory {
    Object create(Registry registry);
}
