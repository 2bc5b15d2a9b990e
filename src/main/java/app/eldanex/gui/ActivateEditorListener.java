/*
 * Handles a widget selection by activating the editor found in the main window's tab folder,
 * preferring an EditorTab over an EditorPanel.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.EditorPanel;

class ActivateEditorListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ActivateEditorListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        EditorTab edAll = owner.appWindow.findEditorTab(owner.appWindow.tabFolder);
        EditorPanel seAll = owner.appWindow.findFileComponent(owner.appWindow.tabFolder);

        // Both lookups run first, and the EditorTab wins when both are found; when neither is
        // found, nothing happens.
        if (edAll != null) {
            edAll.activate();

        } else if (seAll != null) {
            seAll.activate();
        }
    }
}
