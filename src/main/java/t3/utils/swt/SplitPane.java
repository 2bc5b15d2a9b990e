package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/** A pane split in two or more parts, whose share the user drags (an SWT {@link SashForm}). */
public class SplitPane extends SashForm {

    public SplitPane(final Composite parent, final int style) {
        // SWT.HORIZONTAL places the parts side by side; SWT.VERTICAL stacks them.
        super(parent, style);
    }
}
