/*
 * Reruns option enablement and then marks the restore panel dirty each time a BSON option's
 * checkbox is selected or cleared.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BsonOptionListener extends SelectionAdapter {

    final RestoreOptionsPanel panel;

    BsonOptionListener(RestoreOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refreshOptionStates();
        panel.markDirty();
    }

}
