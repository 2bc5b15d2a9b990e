/*
 * On selection, runs go on the active documents view obtained from the owner, and skips the call
 * when no view is active.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

class DocsViewGoListener extends SelectionAdapter {
    final AppWindowHolder owner;


    DocsViewGoListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        DocsView dv = owner.getActiveDocsView();

        if (dv != null) {
            dv.go();
        }
    }
}
