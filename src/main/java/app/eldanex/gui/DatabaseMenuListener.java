/*
 * Refreshes the database menu each time it opens, enabling or disabling every item and rewriting
 * several labels from the current connection, selection and clipboard. The view supplies two
 * DatabaseOptions snapshots: one for the selected content and one for the selected schema objects.
 * After their text is reset, the copy, paste and drop database items are rebound to their action
 * ids. When the menu hides, the accelerators of these three items are cleared.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.TextUtils2;
import t3.utils.actions.ActionBinder;
import t3.utils.keys.ActionIds;

class DatabaseMenuListener extends MenuAdapter {
    final MenuItem openItem;
    final MenuItem dropItem;
    final MenuItem pasteItem;
    final MenuItem copyPasteItem;
    final MenuItem renameItem;
    final MenuItem copyDatabaseItem;
    final MenuItem pasteDatabaseItem;
    final MenuItem dropDatabaseItem;
    final MenuItem cutItem;
    final MenuItem refreshItem;
    final MenuItem createItem;
    final MenuItem alterItem;
    final MenuItem viewItem;
    final MenuItem separatorItem;
    final MenuItem exportItem;
    final MenuItem importItem;
    final MenuItem propertiesItem;
    final AppWindowHolder owner;


    /**
     * Takes the owner and then seventeen MenuItems in a fixed positional order. Every item
     * parameter has the same type, so swapped arguments compile without error and end up driving
     * the wrong item.
     */
    DatabaseMenuListener(AppWindowHolder owner, MenuItem openItem, MenuItem dropItem, MenuItem pasteItem, MenuItem copyPasteItem,
                         MenuItem renameItem, MenuItem copyDatabaseItem, MenuItem pasteDatabaseItem, MenuItem dropDatabaseItem,
                         MenuItem cutItem, MenuItem refreshItem, MenuItem createItem, MenuItem alterItem, MenuItem viewItem,
                         MenuItem separatorItem, MenuItem exportItem, MenuItem importItem, MenuItem propertiesItem) {
        this.owner = owner;
        this.openItem = openItem;
        this.dropItem = dropItem;
        this.pasteItem = pasteItem;
        this.copyPasteItem = copyPasteItem;
        this.renameItem = renameItem;
        this.copyDatabaseItem = copyDatabaseItem;
        this.pasteDatabaseItem = pasteDatabaseItem;
        this.dropDatabaseItem = dropDatabaseItem;
        this.cutItem = cutItem;
        this.refreshItem = refreshItem;
        this.createItem = createItem;
        this.alterItem = alterItem;
        this.viewItem = viewItem;
        this.separatorItem = separatorItem;
        this.exportItem = exportItem;
        this.importItem = importItem;
        this.propertiesItem = propertiesItem;
    }


    @Override
    public void menuShown(MenuEvent ev) {
        DatabaseOptions optsSelectedContent = owner.appWindow.getView().getContentOptions();
        DatabaseOptions optsSelectedSchema = owner.appWindow.getView().getSchemaOptions();
        // Most items need both a live connection and a focused view; propertiesItem is checked on
        // its own terms further down.
        boolean isDatabase = owner.hasConnection() && owner.appWindow.getView().isFocused();

        openItem.setEnabled(isDatabase && optsSelectedContent.canOpen);
        dropItem.setEnabled(isDatabase && optsSelectedSchema.canCopy);
        pasteItem.setEnabled(isDatabase && optsSelectedSchema.canPaste);
        // The paste label is rebuilt from the clipboard's toString on every opening, so it follows
        // clipboard changes made while the menu was closed.
        pasteItem.setText("&Paste " + owner.appWindow.getView().getClipboard().toString());
        copyPasteItem.setEnabled(isDatabase && optsSelectedSchema.canDuplicate);
        renameItem.setEnabled(isDatabase && optsSelectedSchema.canRename);
        // The flag passed is true when a single schema item is selected and false when several
        // are.
        copyDatabaseItem.setText("Copy " + TextUtils2.singularOrPlural("Database",
                !optsSelectedSchema.multipleSelected));
        copyDatabaseItem.setEnabled(isDatabase && optsSelectedSchema.canCopyDatabase);
        // bind receives the text just set, so it must run after setText on each opening.
        ActionBinder.bind(copyDatabaseItem, copyDatabaseItem.getText(), ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES);
        // This count comes from the clipboard, not from the selection: 0 or 1 clipboard items pass
        // true, and 2 or more pass false.
        pasteDatabaseItem.setText("Paste " + TextUtils2.singularOrPlural("Database",
                owner.appWindow.getView().getClipboard().items.size() < 2));
        pasteDatabaseItem.setEnabled(isDatabase && optsSelectedContent.canPasteDatabase);
        ActionBinder.bind(pasteDatabaseItem, pasteDatabaseItem.getText(), ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES);
        // it drops what is selected: databases, GridFS buckets, else collections and views
        dropDatabaseItem.setText("&Drop " + TextUtils2.singularOrPlural(optsSelectedSchema.canCopyDatabase ? "Database"
                : owner.appWindow.getView().getSelectedBuckets().isEmpty() ? "Collection" : "Bucket",
                !optsSelectedSchema.multipleSelected));
        // Example: with canCopyDatabase false, one bucket selected and multipleSelected false, the
        // label uses Bucket with the single-item flag; the fresh text is then bound to the drop
        // action id.
        ActionBinder.bind(dropDatabaseItem, dropDatabaseItem.getText(), ActionIds.MAIN_MENU_DATABASE_DROP);
        dropDatabaseItem.setEnabled(isDatabase && optsSelectedSchema.canDrop);
        cutItem.setEnabled(isDatabase && optsSelectedSchema.canOpen);
        refreshItem.setEnabled(isDatabase && optsSelectedSchema.canRefresh);
        createItem.setEnabled(isDatabase && optsSelectedSchema.canOpen);
        alterItem.setEnabled(isDatabase && optsSelectedSchema.canAlter);
        viewItem.setEnabled(isDatabase && optsSelectedSchema.canView);
        separatorItem.setEnabled(isDatabase && optsSelectedSchema.hasSubmenu);
        exportItem.setEnabled(isDatabase && optsSelectedSchema.canExport);
        importItem.setEnabled(isDatabase && optsSelectedSchema.canImport);
        // Properties needs no connection when an editor, collection or aggregation tab is found in
        // the tab folder; otherwise it needs a focused view and hasProperties.
        propertiesItem.setEnabled(owner.appWindow.findEditorTab(owner.appWindow.tabFolder) != null
                || owner.appWindow.findCollectionTab(owner.appWindow.tabFolder) != null
                || owner.appWindow.findAggregationTab(owner.appWindow.tabFolder) != null
                || (owner.appWindow.getView().isFocused() && optsSelectedSchema.hasProperties));
    }


    /**
     * Sets the three items bound in menuShown back to accelerator 0 while the menu is closed; the
     * next opening binds them again.
     */
    public void menuHidden(MenuEvent ev) {
        copyDatabaseItem.setAccelerator(0);
        pasteDatabaseItem.setAccelerator(0);
        dropDatabaseItem.setAccelerator(0);
    }
}
