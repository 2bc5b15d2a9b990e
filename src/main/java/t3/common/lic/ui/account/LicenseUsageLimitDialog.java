/*
 * Tells the user that their account's license was recently used on many computers and is
 * temporarily blocked from more, with a tracked support link. The caller supplies the window title
 * and must call setAccountName before the dialog is created, since the first message reads the
 * name at that point. A null name is printed as null.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseLinks;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class LicenseUsageLimitDialog extends AbstractLicensePage {
    private String accountName;

    public LicenseUsageLimitDialog(final Shell parentShell, final String dialogTitle) {
        super(parentShell, dialogTitle);
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().create());
        container.setLayoutData(LayoutDataBuilder.swtDefaults().hint(500, -1).create());

        addMessageLink(container,
                "This license has recently been used, under your account (" + accountName + "), " +
                        "in a number of different computers. In order to prevent abuse, " +
                        "you are temporarily restricted from using your license in additional computers.");

        addSpacer(container, 10);

        // The link's content tag identifies this dialog.
        addMessageLink(container,
                "If you believe this is an error, please " + LicenseLinks.salesSupportLink
                        .withUtmSource("license-manager")
                        .withUtmMedium("dialog")
                        .withUtmContent("license-usage-over-limit")
                        .toHtmlLink("reach our support team")
                        + "."
        );

        return container;
    }
}
