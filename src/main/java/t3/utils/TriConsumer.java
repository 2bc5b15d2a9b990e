/*
 * Takes three arguments and returns nothing, like BiConsumer with one more.
 */
package t3.utils;

@FunctionalInterface
public interface TriConsumer<S, T, U> {

    void accept(S s, T t, U u);
}
