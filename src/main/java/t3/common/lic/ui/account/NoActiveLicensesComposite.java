/*
 * Composite that shows a single label, left-aligned and vertically centered, while filling and
 * grabbing all the space its parent grid offers.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * Placeholder view telling that there are no active licenses
 */
class NoActiveLicensesComposite extends Composite {

    public NoActiveLicensesComposite(final Composite parent) {
        super(parent, SWT.NONE);

        // It sets its own GridData, so the parent must use a GridLayout.
        this.setLayout(GridLayoutBuilder.fillDefaults()
                .equalWidth(false)
                .create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());

        final Label noActiveLicensesLabel = new Label(this, SWT.NONE);
        noActiveLicensesLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .create());
        noActiveLicensesLabel.setText("There are no active licenses");
    }


}
