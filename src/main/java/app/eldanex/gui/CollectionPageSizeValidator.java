package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Accepts a page size that is a whole number above zero.
 */
public class CollectionPageSizeValidator implements IInputValidator {

    public CollectionPageSizeValidator(AppContext context) {
    }

    /**
     * Returning null tells the input dialog the text is valid. Any other value is the message
     * shown to the user.
     */
    @Override
    public String isValid(String text) {
        try {
            // Surrounding spaces are ignored, so " 25 " passes. Zero, negatives, decimals and
            // numbers outside int range are all rejected.
            return Integer.parseInt(text.trim()) > 0 ? null : "The page size must be greater than 0.";
        } catch (NumberFormatException e) {
            return "The page size must be a whole number.";
        }
    }
}
