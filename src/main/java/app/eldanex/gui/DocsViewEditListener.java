/*
 * Starts editing in the active documents view according to its mode: document mode edits the
 * document and grid mode edits the grid row. Any other mode, or no active view, does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;

class DocsViewEditListener extends SelectionAdapter {
    final AppWindowHolder owner;


    DocsViewEditListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        DocsView dv = owner.getActiveDocsView();

        if (dv != null) {
            DocsViewMode s = dv.getMode();

            if (s.isDocumentMode()) {
                dv.editDocument();

            } else if (s.isGridMode()) {
                dv.editGridRow();
            }
        }
    }
}
