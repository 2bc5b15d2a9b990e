package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A {@link CTabFolder} whose tabs are added and closed together with their content. */
public class ExtendedTabFolder extends CTabFolder {

    public ExtendedTabFolder(final Composite parent, final boolean border) {
        // With false the folder has no border.
        super(parent, border ? SWT.BORDER : SWT.NONE);
    }

    /** Adds a fixed tab at the end. */
    public CTabItem addTab(final String title, final Control content) {
        return addTab(title, content, false);
    }

    public CTabItem addTab(final String title, final Control content, final boolean closable) {
        // Index getItemCount() puts the tab after the last one.
        return addTab(title, content, closable, getItemCount());
    }

    public CTabItem addTab(final String title, final Control content, final boolean closable, final int index) {
        // The index must be between 0 and the item count, or SWT throws.
        final CTabItem item = new CTabItem(this, closable ? SWT.CLOSE : SWT.NONE, index);
        item.setText(title);
        item.setControl(content);
        return item;
    }

    /** Adds the fixed first tab and selects it. */
    public CTabItem addOverviewTab(final String title, final Control content) {
        // Index 0 places it before any tabs that already exist.
        final CTabItem item = addTab(title, content, false, 0);
        setSelection(item);
        return item;
    }

    /** Closes the tab showing the content, and disposes the content. */
    public void closeTab(final Control content) {
        // Every tab showing this content is closed, not only the first.
        for (final CTabItem item : getItems()) {
            if (item.getControl() == content) {
                item.dispose();
            }
        }
        // Disposing a tab item leaves its control alive, so the content is disposed here.
        if (!content.isDisposed()) {
            content.dispose();
        }
    }
}
