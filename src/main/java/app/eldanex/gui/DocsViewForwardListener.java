/*
 * On selection, steps the active documents view forward by calling goForward with false, and does
 * nothing when the owner reports no active view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

class DocsViewForwardListener extends SelectionAdapter {
    final AppWindowHolder owner;


    DocsViewForwardListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        DocsView dv = owner.getActiveDocsView();

        if (dv != null) {
            dv.goForward(false);
        }
    }
}
