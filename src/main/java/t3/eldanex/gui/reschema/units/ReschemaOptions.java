package t3.eldanex.gui.reschema.units;

import t3.eldanex.gui.reschema.ReschemaValidator;

/**
 * What the reschema unit dialog asks: the collection the unit writes, checked by the validator.
 */
public class ReschemaOptions {

    private final String title;
    private final boolean editing;
    private final boolean showTarget;
    private final boolean dropTarget;
    private final ReschemaValidator validator;
    /**
     * Null until setTargetCollection is called. It is the only field that changes.
     */
    private String targetCollection;

    /**
     * @param editing    whether an existing unit is edited (else a new one is added)
     * @param showTarget whether the target collection is asked
     * @param dropTarget whether the target collection is emptied before the unit writes it
     */
    public ReschemaOptions(final String title, final boolean editing, final boolean showTarget,
            final boolean dropTarget, final ReschemaValidator validator) {
        this.title = title;
        this.editing = editing;
        this.showTarget = showTarget;
        // ReschemaTab.reshape receives this flag: when true, the target collection is dropped
        // before writing.
        this.dropTarget = dropTarget;
        this.validator = validator;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isShowTarget() {
        return showTarget;
    }

    public boolean isDropTarget() {
        return dropTarget;
    }

    public ReschemaValidator getValidator() {
        return validator;
    }

    public void setTargetCollection(final String targetCollection) {
        this.targetCollection = targetCollection;
    }

    /** The options the dialog ended with: these. */
    public ReschemaOptions getOptions() {
        // The same object, not a copy, so a later setTargetCollection shows through.
        return this;
    }

    public String getTargetCollection() {
        return targetCollection;
    }
}
