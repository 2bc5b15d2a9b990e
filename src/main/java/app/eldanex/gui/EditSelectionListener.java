/*
 * Edits the current selection. When the view has focus, it delegates to the view's editSelected.
 * Otherwise it takes the selected tree node and, only for a CollectionNode, opens an object editor
 * using that node's connection, database name and name.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;

class EditSelectionListener extends SelectionAdapter {
    final AppWindowHolder owner;


    EditSelectionListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        if (owner.appWindow.getView().isFocused()) {
            owner.appWindow.getView().editSelected();

        } else {
            TreeNode node = owner.appWindow.getView().getSelectedNode();

            if (node instanceof CollectionNode) {
                CollectionNode ed = (CollectionNode) node;

                owner.appWindow.editObject(owner.appWindow.getView(), ed.getConnection(), ed.getDatabaseName(), ed.getName());
            }
        }
    }
}
