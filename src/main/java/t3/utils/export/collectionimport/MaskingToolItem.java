/*
 * Tool item that honors an enable request only under an ultimate license or an active license
 * state. Otherwise it stays disabled and explains why in its tooltip. In either case it re-lays
 * out its toolbar.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.lic.LicenseState;
import t3.utils.LicenseChecker;
import t3.utils.swt.UiUtils;

public class MaskingToolItem extends ToolItem {

    final Composite tab;

    final Composite toolBar;

    public MaskingToolItem(final Composite tab, final ToolBar parent, final int style, final Composite toolBar) {
        super(parent, style);
        this.tab = tab;
        this.toolBar = toolBar;
    }

    @Override
    public void setEnabled(final boolean state) {
        final LicenseState lstate = LicenseChecker.getLicenseState();
        if (LicenseChecker.getLicense().isUltimate() || lstate.isActive()) {
            super.setEnabled(state);
        } else {
            super.setEnabled(false);
            if (UiUtils.isAlive(toolBar)) {
                setToolTipText("This option is currently only supported in the Ultimate Edition of DataForge");
            }
        }
        // The relayout runs in both branches, so a changed state or tooltip shows at once.
        if (UiUtils.isAlive(this.toolBar)) {
            toolBar.layout();
        }
    }

    // Allow subclassing of the SWT widget
    @Override
    protected void checkSubclass() {}
}
