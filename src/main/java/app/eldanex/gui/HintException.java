/*
 * Checked exception that IndexHintComposite.setHint throws when a hint cannot be applied.
 */
package app.eldanex.gui;

public class HintException extends Exception {

    public HintException(String message) {
        super(message);
    }
}
