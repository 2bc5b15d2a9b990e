/*
 * Decides by recursion whether two BSON values are equal. Maps are compared key by key over the
 * union of their keys, and lists element by element in order. Numbers are compared by value as the
 * comparison's options allow, byte arrays by content, and anything else with Objects.equals. The
 * same ComparisonConfig is passed down to every nested level.
 */
package t3.utils.bson.compare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;
import org.bson.types.Decimal128;

import t3.comparison.ComparisonConfig;

/**
 * Equality of BSON values under a comparison's options: numbers of different types (numbers equal), floats within the
 * tolerance, and a null field counted as a missing one (treat null as missing).
 */
public final class DocumentEquality {

    private DocumentEquality() {
    }

    public static boolean areEqual(Document first, Document second, ComparisonConfig config) {
        // A Document is a Map, so this takes the map branch of valuesEqual.
        return valuesEqual(first, second, config);
    }

    public static boolean valuesEqual(Object first, Object second, ComparisonConfig config) {
        if (first instanceof Map && second instanceof Map) {
            Map firstMap = (Map) first;
            Map secondMap = (Map) second;
            // The union of both key sets is walked, so a field missing on either side is still
            // seen. Field order plays no part: {a:1,b:2} equals {b:2,a:1}.
            Set keys = new LinkedHashSet(firstMap.keySet());
            keys.addAll(secondMap.keySet());
            for (Object key : keys) {
                // With treat-null-as-missing on, a key holding null counts as absent. {a:null} and
                // {} are then equal, but without the option they differ.
                boolean inFirst = firstMap.containsKey(key) && !(config.isTreatNullAsMissing() && firstMap.get(key) == null);
                boolean inSecond = secondMap.containsKey(key) && !(config.isTreatNullAsMissing() && secondMap.get(key) == null);
                // A key present on only one side ends the comparison at once. Otherwise the two
                // values are compared recursively.
                if (inFirst != inSecond || (inFirst && !valuesEqual(firstMap.get(key), secondMap.get(key), config))) {
                    return false;
                }
            }
            return true;
        }
        if (first instanceof List && second instanceof List) {
            List firstList = (List) first;
            List secondList = (List) second;
            // Lists are order sensitive, so [1,2] and [2,1] are unequal, and different lengths
            // fail before any element is looked at.
            if (firstList.size() != secondList.size()) {
                return false;
            }
            for (int i = 0; i < firstList.size(); i++) {
                if (!valuesEqual(firstList.get(i), secondList.get(i), config)) {
                    return false;
                }
            }
            return true;
        }
        // Numbers of different classes are compared by value only when numbers-equal is on.
        // Otherwise Integer 1 and Long 1 fall through to Objects.equals and are unequal.
        if (first instanceof Number && second instanceof Number && (config.isNumbersEqual() || first.getClass() == second.getClass())) {
            if (config.isCompareFloatsWithTolerance() && (isFloating(first) || isFloating(second))) {
                // Tolerance applies as soon as either side is a Double or Float. For example,
                // 0.1+0.2 against 0.3 with a tolerance of 1e-9 gives a difference near 5.6e-17, so
                // they are equal.
                return Math.abs(((Number) first).doubleValue() - ((Number) second).doubleValue()) <= config.getFloatComparisonTolerance();
            }
            // NaN and infinities cannot become a BigDecimal, so they are compared with
            // Double.compare, which counts NaN as equal to NaN.
            if ((isFloating(first) && !Double.isFinite(((Number) first).doubleValue()))
                    || (isFloating(second) && !Double.isFinite(((Number) second).doubleValue()))) {
                return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue()) == 0;
            }
            // BigDecimal compareTo ignores scale, so 1.0 and 1 are equal. Longs above 2^53 stay
            // exact here instead of being rounded through double.
            return toBigDecimal((Number) first).compareTo(toBigDecimal((Number) second)) == 0;
        }
        if (first instanceof byte[] && second instanceof byte[]) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        return Objects.equals(first, second);
    }

    private static boolean isFloating(Object number) {
        return number instanceof Double || number instanceof Float;
    }

    private static BigDecimal toBigDecimal(Number number) {
        if (number instanceof Decimal128) {
            return ((Decimal128) number).bigDecimalValue();
        }
        // BigDecimal.valueOf(double) goes through Double.toString, so a double 0.1 becomes 0.1
        // rather than its full binary expansion. Integral types go through longValue.
        return isFloating(number) ? BigDecimal.valueOf(number.doubleValue()) : BigDecimal.valueOf(number.longValue());
    }
}
