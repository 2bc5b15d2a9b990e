package t3.utils.ui.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** The main window's tab folder: tab contents are made inside it and shown by their {@link TabContainer}. */
public class TabArea extends CTabFolder {

    public TabArea(final Composite parent, final int style) {
        super(parent, style);
    }

    /** The tab area of a window, or null if it has none. */
    public static TabArea of(final Shell shell) {
        return find(shell);
    }

    private static TabArea find(final Control control) {
        if (control instanceof TabArea) {
            return (TabArea) control;
        }
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                final TabArea found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The composite tab contents are made in. */
    public TabArea getComposite() {
        return this;
    }

    public TabArea getFolder() {
        return this;
    }

    /** A new tab at the end of the folder, selected at once if asked. */
    public TabContainer createItem(final TabArea folder, final boolean select) {
        final TabContainer item = new TabContainer(folder);
        if (select) {
            folder.showItem(item);
        }
        return item;
    }

    /** The tab showing the content, or null. */
    public TabContainer findItem(final Control content) {
        for (final CTabItem item : getItems()) {
            if (item.getControl() == content && item instanceof TabContainer) {
                return (TabContainer) item;
            }
        }
        return null;
    }

    public void showItem(final TabContainer item) {
        setSelection(item);
        // setSelection does not notify; listeners learn of the change as from a click
        notifyListeners(SWT.Selection, null);
    }

    public void showTab(final Control content) {
        final TabContainer item = findItem(content);
        if (item != null) {
            showItem(item);
        }
    }

    public void activate(final Control content) {
        showTab(content);
    }
}
