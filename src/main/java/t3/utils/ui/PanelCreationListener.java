package t3.utils.ui;

import org.eclipse.swt.widgets.Control;

/** Told when a panel that is built in the background (such as a shell editor) is ready. */
@FunctionalInterface
public interface PanelCreationListener {

    /**
     * Called with the finished panel's control.
     */
    void onPanelCreated(Control panel);
}
