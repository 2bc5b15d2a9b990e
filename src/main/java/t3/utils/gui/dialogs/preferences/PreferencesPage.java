package t3.utils.gui.dialogs.preferences;

/**
 * The pages of the preferences dialog, in their order.
 */
public enum PreferencesPage {
    /**
     * Declaration order is the tab order in the preferences dialog.
     */
    INTELLISHELL("IntelliShell"),
    NETWORK("Network");

    /**
     * Text of the page's tab.
     */
    final String title;

    PreferencesPage(String title) {
        this.title = title;
    }
}
