package app.eldanex.gui;

/**
 * Accepts a view's page size, as a collection's.
 */
public class ViewPageSizeValidator extends CollectionPageSizeValidator {

    /**
     * Adds no rules; a view's page size is checked exactly as a collection's.
     */
    public ViewPageSizeValidator(AppContext context) {
        super(context);
    }
}
