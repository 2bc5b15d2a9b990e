package t3.utils;

/**
 * A check box state: checked, unchecked, or partly checked (some children checked).
 */
public enum TriState {
    /**
     * Compare these with ==; they are enum constants, not Boolean values.
     */
    TRUE,
    FALSE,
    MIDDLE
}
