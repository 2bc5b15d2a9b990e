package t3.utils.export.ui.wizard.option;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds the OptionButtons of a wizard page; one of them is selected at a time.
 */
public class OptionContainer extends Composite {

    public OptionContainer(Composite parent, int style) {
        super(parent, style);
    }

    /** Deselects every option but the given one. */
    void selectOnly(OptionButton selected) {
        // Children that are not OptionButtons are skipped. Passing null deselects every option.
        for (Control child : getChildren()) {
            if (child instanceof OptionButton && child != selected) {
                ((OptionButton) child).setSelected(false);
            }
        }
    }
}
