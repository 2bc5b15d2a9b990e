package t3.utils.keys;

import org.eclipse.swt.SWT;

import t3.utils.actions.ActionId;

/** The actions with their default shortcuts. */
public final class ActionIds {

    public static final ActionId GENERAL_REMOVE_ITEM = new ActionId("general.removeItem", SWT.DEL);
    public static final ActionId MAIN_MENU_DOCUMENT_VIEW_DOCUMENT =
            new ActionId("mainMenu.document.viewDocument", SWT.MOD1 | 'D');

    private ActionIds() {
    }
}
