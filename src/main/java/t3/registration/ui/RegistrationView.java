package t3.registration.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The registration tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class RegistrationView extends TabItemBase {

    protected RegistrationView(final Composite parent, final int style) {
        super(parent, style);
    }

    /**
     * Each subclass decides how the registration is shown.
     */
    public abstract void showRegistration();
}
