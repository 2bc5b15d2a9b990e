/*
 * Combo-box cell editor for the insertion mode column: it offers every InsertionMode constant,
 * labels each with its long description and, when one is picked, stores the mode, redraws the row
 * and runs the owner's change callback. The generic option hooks of ComboEditingSupport forward to
 * these typed mode methods.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.InsertionMode;
import t3.utils.swt.ComboEditingSupport;

class InsertionModeEditingSupport extends ComboEditingSupport {

    final JsonImportTable owner;

    public InsertionModeEditingSupport(JsonImportTable owner) {
        super(owner.viewer);
        this.owner = owner;
    }

    protected String describeMode(InsertionMode mode) {
        return mode.toLongDescription();
    }

    protected InsertionMode getMode(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getInsertionMode();
    }

    protected InsertionMode[] getModes(Object element) {
        return InsertionMode.values();
    }

    @Override
    protected Object[] getOptions(Object element) {
        return getModes(element);
    }

    @Override
    protected void setSelectedOption(Object element, Object value) {
        setMode(element, (InsertionMode) value);
    }

    /**
     * The table's Set Insertion Mode menu also calls this for each selected row, so onChange runs
     * once for every changed row.
     */
    protected void setMode(Object element, InsertionMode mode) {

        ImportEntry ie = (ImportEntry) element;
        ie.setInsertionMode(mode);
        owner.viewer.update(element, null);
        owner.onChange.run();
    }

    @Override
    protected Object getSelectedOption(Object element) {
        return getMode(element);
    }

    @Override
    protected String getLabel(Object option) {
        return describeMode((InsertionMode) option);
    }
}
