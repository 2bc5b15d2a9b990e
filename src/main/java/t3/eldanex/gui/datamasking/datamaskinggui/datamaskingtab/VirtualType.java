package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The group a virtual node forms under a field: the items of an array, or the fields of an
 * embedded document.
 */
public enum VirtualType {
    /**
     * Saved by name() and read back by valueOf, so renaming a constant breaks saved
     * configurations.
     */
    VIRTUAL_INDICES, VIRTUAL_SUB_FIELDS
}
