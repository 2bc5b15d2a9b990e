package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * What masking does to a value of a field: leave it, replace it by the transformation's value, or
 * set it to null.
 */
public enum MaskingMethod {
    NOT_MASKED("Not masked"), REPLACE("Replace"), SET_NULL("Set to null");

    private final String label;

    MaskingMethod(String label) {
        this.label = label;
    }

    /** The method of that name; a missing name is NOT_MASKED. */
    public static MaskingMethod fromString(String name) {
        // valueOf takes the constant name, such as "REPLACE", not the label. An unknown name
        // throws IllegalArgumentException.
        return name == null ? NOT_MASKED : valueOf(name);
    }

    @Override
    public String toString() {
        // Because of this label, a toString result passed back to fromString throws.
        return label;
    }
}
