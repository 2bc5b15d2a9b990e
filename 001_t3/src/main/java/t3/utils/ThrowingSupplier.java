package t3.utils;

/**
 * A supplier whose get may throw.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {

    T get() throws Exception;
}
