/*
 * Collects unrelated static helpers: detecting a JUnit caller from the current stack, filtering,
 * deduplicating and keying lists, ready-made no-op and constant functional objects, searching an
 * exception's cause chain, ordering by position in a reference list, and Base64 conversion. None
 * of them keeps state.
 */
package t3.utils;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class MiscUtils {

    public static boolean isRunningInJUnit() {
        // Only the calling thread's frames are examined; any frame whose class name starts with
        // org.junit. counts, which covers both the JUnit 4 and the JUnit Jupiter packages.
        List<StackTraceElement> stackTrace = Arrays.asList(Thread.currentThread().getStackTrace());
        for (StackTraceElement element : stackTrace) {
            if (element.getClassName().startsWith("org.junit.")) {
                return true;
            }
        }

        return false;
    }

    public static <T> List<T> castAll(List<?> list, Class<T> type) {
        // Elements that are not instances of type, nulls included, are dropped rather than causing
        // an error; for example, [1, "a", null, 2] with Integer.class gives [1, 2].
        return list.stream()
                   .filter(type::isInstance)
                   .map(type::cast)
                   .collect(Collectors.toList());
    }

    public static <T> List<T> distinctList(List<T> list) {
        // Keeps the first occurrence of each equal element, in encounter order: [b, a, b] gives
        // [b, a].
        return list.stream().distinct().collect(Collectors.toList());
    }

    public static Runnable emptyRunnable() {
        return () -> {
        };
    }

    public static <T> Consumer<T> noopConsumer() {
        return t -> {
        };
    }

    public static <T, U> BiConsumer<T, U> noopBiConsumer() {
        return (t, u) -> {
        };
    }

    public static <S, T, U> TriConsumer<S, T, U> noopTriConsumer() {
        return (d, s, u) -> {
        };
    }

    public static <T> Predicate<T> alwaysFalse() {
        return o -> false;
    }

    public static <T> Predicate<T> negate(Predicate<T> predicate) {
        return predicate.negate();
    }

    public static <T, K> Map<K, T> toMapByKey(Collection<T> list, Function<T, K> keyMapper) {
        // Collectors.toMap throws IllegalStateException when two elements map to the same key, so
        // keys must be unique.
        return list.stream()
                   .collect(Collectors.toMap(keyMapper, Function.identity()));
    }

    public static <T> Supplier<T> constantSupplier(T value) {
        return () -> value;
    }

    public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
        Throwable t = error;
        // Checks error itself before its causes and returns the first match, or null when the
        // chain ends without one.
        while (t != null) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
            t = t.getCause();
        }
        return null;
    }

    public static Comparator<Object> indexComparator(List<?> objects) {
        // Each comparison calls indexOf, which is a linear scan; objects absent from the list get
        // -1 and sort first. Example: with reference [b, a], the list [a, c, b] is ordered as [c,
        // b, a].
        return Comparator.comparingInt(objects::indexOf);
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(String data) {
        // Uses the standard Base64 alphabet; malformed input makes decode throw
        // IllegalArgumentException.
        return Base64.getDecoder().decode(data);
    }
}
