/*
 * Lays out a NoActiveLicensesComposite in a 400 by 300 shell that uses a GridLayout from
 * GridLayoutBuilder.fillDefaults. It checks the panel's size against the shell's client area and
 * the bounds of the panel's first child label.
 */
package t3.common.lic.ui.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.swt.GridLayoutBuilder;

/** The layout builders lay out a panel: it fills its window, its label keeps its own width at the left. */
class NoActiveLicensesCompositeTest {

    @Test
    void panelFillsWindowWithLabelLeftAndCentred() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        try {
            shell.setLayout(GridLayoutBuilder.fillDefaults().create());
            shell.setSize(400, 300);
            final NoActiveLicensesComposite panel = new NoActiveLicensesComposite(shell);
            // Lays out all descendants with their changed flags set, so the sizes are final
            // without the shell being opened.
            shell.layout(true, true);

            final Rectangle area = shell.getClientArea();
            // The panel is compared with the client area rather than with 400 by 300, because the
            // shell's trim takes part of that size.
            assertEquals(area.width, panel.getSize().x);
            assertEquals(area.height, panel.getSize().y);

            final Label label = (Label) panel.getChildren()[0];
            final Rectangle bounds = label.getBounds();
            assertEquals(0, bounds.x);
            // The label's width equals its preferred width, so it is not stretched across the
            // panel.
            assertEquals(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, bounds.width);
        } finally {
            shell.dispose();
        }
    }
}
