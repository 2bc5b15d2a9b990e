package t3.utils.tableview;

/**
 * The check boxes of a check table (style SWT.CHECK).
 */
public interface CheckProvider {

    /**
     * Sets a row's check box. onCheckChanged reports a user toggle.
     */
    boolean isChecked(Object item);

    void onCheckChanged(Object item, boolean checked);
}
