/*
 * Lays items out in a two-column grid, with a bullet label in the first column and the item's own
 * control in the second. Each item gets fresh GridData that grabs the spare width.
 */
package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A list of bullet points, each a "\u2022" and the item's control.
 */
public final class BulletList {

    private BulletList() {
    }

    public static Composite create(Composite parent, List<BulletItem> items) {
        Composite list = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // No side margin, so the bullets line up with the parent's edge.
        layout.marginWidth = 0;
        list.setLayout(layout);
        list.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        for (BulletItem item : items) {
            new Label(list, SWT.NONE).setText("\u2022");
            GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
            // Gives wrapping text a width to break at instead of growing to one long line.
            data.widthHint = 400;
            item.create(list, data);
        }
        return list;
    }
}
