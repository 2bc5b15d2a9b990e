package t3.utils.ui.tabs;

import org.eclipse.swt.widgets.Shell;

/** A further window holding a tab area, such as one a tab was moved into. */
public final class TabWindow {

    private final Shell shell;
    private final TabArea area;

    /**
     * Only this package builds windows.
     */
    TabWindow(final Shell shell, final TabArea area) {
        this.shell = shell;
        this.area = area;
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * The same shell as getShell.
     */
    public Shell getWindow() {
        return shell;
    }

    public TabArea getArea() {
        return area;
    }
}
