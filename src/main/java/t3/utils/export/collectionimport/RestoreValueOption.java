package t3.utils.export.collectionimport;

import t3.utils.gui.GuiValueOption;

/**
 * This is the valued counterpart of RestoreOption, with the same label format and the same filter
 * rule.
 */
public class RestoreValueOption extends GuiValueOption {

    final RestoreOptionsPanel panel;

    public RestoreValueOption(RestoreOptionsPanel panel, String optionName, String title, String description, boolean defaultValue) {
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
