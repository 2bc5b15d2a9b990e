/*
 * Holds the actions as constants, each an id and a default accelerator built from SWT modifier
 * bits and a key, where MOD1 is Ctrl, or Command on macOS. Some share a shortcut, such as MOD1+C
 * or DEL; ShortcutRegistry runs the first matching handler in registration order, so a view that
 * registers two of them gets only the first.
 */
package t3.utils.keys;

import org.eclipse.swt.SWT;

import t3.utils.actions.ActionId;

/** The actions with their default shortcuts. */
public final class ActionIds {

    public static final ActionId GENERAL_REMOVE_ITEM = new ActionId("general.removeItem", SWT.DEL);
    public static final ActionId MAIN_MENU_DOCUMENT_VIEW_DOCUMENT =
            new ActionId("mainMenu.document.viewDocument", SWT.MOD1 | 'D');

    public static final ActionId MAIN_MENU_DATABASE_COPY_DATABASES = new ActionId("mainMenu.database.copyDatabases", SWT.MOD1 | 'C');
    public static final ActionId MAIN_MENU_DATABASE_PASTE_DATABASES = new ActionId("mainMenu.database.pasteDatabases", SWT.MOD1 | 'V');
    public static final ActionId MAIN_MENU_DATABASE_DROP = new ActionId("mainMenu.database.drop", SWT.DEL);
    public static final ActionId MAIN_MENU_INDEX_COPY = new ActionId("mainMenu.index.copy", SWT.MOD1 | 'C');
    public static final ActionId MAIN_MENU_INDEX_DROP = new ActionId("mainMenu.index.drop", SWT.DEL);

    private ActionIds() {
    }
}
