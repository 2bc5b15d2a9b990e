package t3.utils.gui.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * One page of the preferences dialog.
 */
public interface PreferencePage {

    /**
     * Builds the page's controls inside the tab folder; the returned composite becomes the tab's
     * control. Called before load.
     */
    Composite createContents(Composite parent);

    /**
     * Fills the controls from the settings.
     */
    void load();

    /**
     * Stores the controls' values in the settings; null when nothing more is needed.
     */
    PageResult apply();
}
