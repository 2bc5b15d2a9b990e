/*
 * Updates the index menu each time it opens from the view's index options. Items are enabled only
 * with a connection and a focused view. The copy and drop labels switch between Index and Indices
 * by selection count and are then bound to their action ids.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import org.eclipse.swt.widgets.MenuItem;
import t3.utils.actions.ActionBinder;
import t3.utils.keys.ActionIds;

class IndexMenuListener extends MenuAdapter {
    final MenuItem copyIndexItem;
    final MenuItem createIndexItem;
    final MenuItem copyIndexMenuItem;
    final MenuItem dropIndexMenuItem;
    final AppWindowHolder owner;


    IndexMenuListener(AppWindowHolder owner, MenuItem copyIndexItem, MenuItem createIndexItem, MenuItem copyIndexMenuItem, MenuItem dropIndexMenuItem) {
        this.owner = owner;
        this.copyIndexItem = copyIndexItem;
        this.createIndexItem = createIndexItem;
        this.copyIndexMenuItem = copyIndexMenuItem;
        this.dropIndexMenuItem = dropIndexMenuItem;
    }


    @Override
    public void menuShown(MenuEvent ev) {
        WindowState windowState = owner.appWindow.getView();
        DatabaseOptions optsSchemaIndex = windowState.getIndexOptions();
        boolean isDatabase = owner.hasConnection() && windowState.isFocused();

        copyIndexItem.setEnabled(isDatabase && optsSchemaIndex.canCopyIndex);
        createIndexItem.setEnabled(isDatabase && optsSchemaIndex.canCreateIndex);
        // With multipleSelected true the label reads Cop&y Indices, otherwise Cop&y Index; the
        // ampersand marks the mnemonic letter.
        copyIndexMenuItem.setText("Cop&y " + (optsSchemaIndex.multipleSelected ? "Indices" : "Index"));
        copyIndexMenuItem.setEnabled(isDatabase && optsSchemaIndex.canCopy);
        ActionBinder.bind(copyIndexMenuItem, copyIndexMenuItem.getText(), ActionIds.MAIN_MENU_INDEX_COPY);
        dropIndexMenuItem.setText("Drop " + (optsSchemaIndex.multipleSelected ? "Indices" : "Index"));
        dropIndexMenuItem.setEnabled(isDatabase && optsSchemaIndex.canDrop);
        ActionBinder.bind(dropIndexMenuItem, dropIndexMenuItem.getText(), ActionIds.MAIN_MENU_INDEX_DROP);
    }


    /**
     * On hide, only the drop item's accelerator is reset to 0; the copy item keeps what bind gave
     * it.
     */
    public void menuHidden(MenuEvent ev) {
        dropIndexMenuItem.setAccelerator(0);
    }
}
