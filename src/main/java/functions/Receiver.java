package functions;

/**
 * Takes values of type T as they come.
 */
public interface Receiver<T> {
}
