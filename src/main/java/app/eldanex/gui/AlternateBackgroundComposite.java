package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * An SWT {@link Composite} that uses the theme's alternate background color when the theme settings enable it.
 */
public class AlternateBackgroundComposite extends Composite {

    /**
     * Takes on the themed alternate background only when the theme settings enable it; otherwise
     * the default background stays.
     */
    public AlternateBackgroundComposite(Composite parent, int style) {
        super(parent, style);
        if (ThemeSettings.INSTANCE.useAlternateBackground()) {
            setBackground(Theme.getColor("alternate-background"));
        }
    }
}
