/*
 * Builds the "Document" drop-down button of a tab's tool bar, and fills popup menus with the same
 * document actions. Each click on the button builds a new popup from the current enabled flags,
 * shows it just below the button and disposes of it after it hides. As a result, the enable
 * setters take effect from the next time a menu is filled. Choosing an item calls the matching
 * method on the tab's listener.
 */
package t3.utils.docsview;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.listeners.DocumentViewListener;

/**
 * The "Document" drop-down of a documents tab's tool bar: the document actions the tab handles (its
 * {@link DocumentViewListener}), each of which can be turned off; the result grid's popup menu gets the same ones.
 */
public class DocumentMenu {

    /**
     * The order of the constants is the order of the menu items. Only the constants that have a
     * text and a handler can appear in a menu.
     */
    private enum Action {
        INSERT("Insert Document...", DocumentViewListener::onInsertDocument),
        EDIT("Edit Document...", DocumentViewListener::onEditDocument),
        CLONE("Clone Document...", DocumentViewListener::onCloneDocument),
        DELETE("Delete Documents", DocumentViewListener::onDeleteDocuments),
        PASTE("Paste Documents", DocumentViewListener::onPasteDocuments),
        IMPORT("Import Documents...", DocumentViewListener::onImportDocuments),
        ADD_FIELD, EDIT_FIELD, REMOVE_FIELD, RENAME_FIELD, SET_VALUE, DUPLICATE, UPDATE, REPLACE, BULK_EDIT;

        final String text;

        final Consumer<DocumentViewListener> handler;

        Action() {
            // These constants have no text and no handler.
            this(null, null);
        }

        Action(String text, Consumer<DocumentViewListener> handler) {
            this.text = text;
            this.handler = handler;
        }
    }

    private final ToolItem item;

    private final BooleanSupplier singleSelection;

    private final DocumentViewListener listener;

    /**
     * A missing entry means enabled, so each action starts switched on until a setter turns it
     * off.
     */
    private final Map<Action, Boolean> enabled = new EnumMap<>(Action.class);

    /**
     * @param singleSelection whether exactly one document is selected
     * @param listener the tab that carries the actions out; null offers none
     */
    public DocumentMenu(ToolBar toolBar, BooleanSupplier singleSelection, DocumentViewListener listener) {
        this.singleSelection = singleSelection;
        this.listener = listener;
        item = new ToolItem(toolBar, SWT.DROP_DOWN);
        item.setText("Document");
        // The button stays disabled until the tab calls setEnabled(true).
        item.setEnabled(false);
        item.addListener(SWT.Selection, e -> {
            Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
            fill(menu);
            // Disposal is put off to a later turn of the event loop, so the menu still exists
            // while the selection that closed it is handled.
            menu.addListener(SWT.Hide, hidden -> menu.getDisplay().asyncExec(menu::dispose));
            Rectangle bounds = item.getBounds();
            // The item's bounds are relative to the tool bar. Converting its bottom-left corner to
            // display coordinates places the popup right under the button.
            Point at = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(at.x, at.y);
            menu.setVisible(true);
        });
    }

    /** Adds the enabled actions to a menu, after a separator when the menu has items already. */
    public void fill(Menu menu) {
        // A menu that already holds items, such as the grid's popup with its own entries, gets a
        // single separator before the first action added. An empty menu gets none, and so does a
        // menu where no action qualifies.
        boolean separate = menu.getItemCount() > 0;
        for (Action action : Action.values()) {
            // With no listener, nothing is added at all.
            if (listener != null && action.handler != null && enabled.getOrDefault(action, true)) {
                if (separate) {
                    new MenuItem(menu, SWT.SEPARATOR);
                    separate = false;
                }
                MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                menuItem.setText(action.text);
                // Each item's listener captures its own action and calls that action's handler on
                // the tab.
                menuItem.addListener(SWT.Selection, e -> action.handler.accept(listener));
            }
        }
    }

    public boolean hasSingleSelection() {
        // Asks the supplier each time, so the answer follows the current selection.
        return singleSelection.getAsBoolean();
    }

    public void setEnabled(boolean enabled) {
        // Only the tool bar button is affected; popups filled through fill ignore this flag.
        item.setEnabled(enabled);
    }

    public void setInsertEnabled(boolean on) {
        // The flag is read at the next fill and does not change a menu that is already open.
        enabled.put(Action.INSERT, on);
    }

    public void setEditEnabled(boolean on) {
        enabled.put(Action.EDIT, on);
    }

    public void setDeleteEnabled(boolean on) {
        enabled.put(Action.DELETE, on);
    }

    public void setCloneEnabled(boolean on) {
        enabled.put(Action.CLONE, on);
    }

    public void setPasteEnabled(boolean on) {
        enabled.put(Action.PASTE, on);
    }

    public void setAddFieldEnabled(boolean on) {
        enabled.put(Action.ADD_FIELD, on);
    }

    public void setEditFieldEnabled(boolean on) {
        enabled.put(Action.EDIT_FIELD, on);
    }

    public void setRemoveFieldEnabled(boolean on) {
        enabled.put(Action.REMOVE_FIELD, on);
    }

    public void setRenameFieldEnabled(boolean on) {
        enabled.put(Action.RENAME_FIELD, on);
    }

    public void setSetValueEnabled(boolean on) {
        enabled.put(Action.SET_VALUE, on);
    }

    public void setImportEnabled(boolean on) {
        enabled.put(Action.IMPORT, on);
    }

    public void setDuplicateEnabled(boolean on) {
        enabled.put(Action.DUPLICATE, on);
    }

    public void setUpdateEnabled(boolean on) {
        enabled.put(Action.UPDATE, on);
    }

    public void setReplaceEnabled(boolean on) {
        enabled.put(Action.REPLACE, on);
    }

    public void setBulkEditEnabled(boolean on) {
        enabled.put(Action.BULK_EDIT, on);
    }
}
