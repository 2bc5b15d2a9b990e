package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.navigator.nodes.NavigatorNode;
import t3.utils.navigator.nodes.ObjectNode;

/**
 * Edits from the active window state when there is one, otherwise from the navigator's selected
 * node.
 */
class EditSelectionListener extends SelectionAdapter {
    final AppWindowHolder owner;


    EditSelectionListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        if (owner.appWindow.getWindowState().isActive()) {
            owner.appWindow.getWindowState().editSelected();

        } else {
            // Only object nodes carry connection, database and object names, so any other node
            // type leaves the click doing nothing.
            NavigatorNode node = owner.navigator.getSelectedNode();

            if (node instanceof ObjectNode) {
                ObjectNode ed = (ObjectNode) node;

                owner.appWindow.editObject(owner.navigator, ed.getConnection(), ed.getDatabaseName(), ed.getObjectName());
            }
        }
    }
}
