/*
 * Listener for main option checkboxes: after any selection change it reruns option enablement and
 * then marks the restore panel dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MainOptionListener extends SelectionAdapter {

    final RestoreOptionsPanel panel;

    MainOptionListener(RestoreOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refreshOptionStates();
        panel.markDirty();
    }

}
