package t3.utils.export.collectionimport;

import t3.utils.gui.GuiOption;

/**
 * The label shows the flag name in parentheses, for example "Don't restore indexes
 * (--noIndexRestore)".
 */
public class RestoreOption extends GuiOption {

    final RestoreOptionsPanel panel;

    public RestoreOption(RestoreOptionsPanel panel, String optionName, String title, String description, boolean defaultValue) {
        super(optionName, title + " (" + optionName + ")", description, defaultValue);
        this.panel = panel;
    }

    @Override
    public boolean isAvailable() {
        // the option must not be filtered out by the main enablement criteria and moreover
        // the panel must determine that this option has to be enabled
        return super.isAvailable() && panel.optionFilter != null && panel.optionFilter.supports(optionName);
    }
    
}
