/*
 * Supplies a value like Supplier, but get may throw checked exceptions.
 */
package t3.utils;

@FunctionalInterface
public interface ThrowingSupplier<T> {

    T get() throws Exception;
}
