/*
 * Opens a bordered tool shell on top of its parent, holding one wrapping label with 8-pixel
 * margins. The shell sits directly below the anchor control at the given size, and disposes itself
 * as soon as it is deactivated.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small note below a control that closes when it loses focus. The caller shows it.
 */
public final class InfoPopup {

    private InfoPopup() {
    }

    public static Shell create(Shell parent, String text, int width, int height, Control anchor) {
        Shell tip = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        tip.setLayout(layout);
        new Label(tip, SWT.WRAP).setText(text);
        // The anchor's bounds are relative to its parent, so they are mapped to display
        // coordinates. An anchor at y 100 with height 24 puts the popup's top at 124.
        Rectangle bounds = anchor.getDisplay().map(anchor.getParent(), null, anchor.getBounds());
        tip.setBounds(bounds.x, bounds.y + bounds.height, width, height);
        tip.addListener(SWT.Deactivate, e -> tip.dispose());
        return tip;
    }
}
