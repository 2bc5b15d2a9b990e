/*
 * Explains to a signed-in user why no valid license was found for their account, lists checks to
 * try as bullets and offers support links. The body names the account given through
 * setAccountName, so that call must come before the dialog is created. One bullet is a custom
 * link: clicking it closes this dialog and then runs the action passed to setImportAction, through
 * StandaloneImportLinkListener.
 */
package t3.common.lic.ui.account;

import com.google.common.collect.Lists;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseLinks;
import t3.utils.gui.BulletItem;
import t3.utils.gui.BulletList;
import t3.utils.gui.BulletText;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class InvalidLicenseDialog extends AbstractLicensePage {

    private String accountName;
    /**
     * Package-visible so StandaloneImportLinkListener can read and run it; while it is null, the
     * standalone import link does nothing.
     */
    Runnable importAction;

    public InvalidLicenseDialog(final Shell parentShell) {
        super(parentShell, "Why can't I use my license?");
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    public void setImportAction(final Runnable importAction) {
        this.importAction = importAction;
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().create());
        // A width hint of 500 with the default height makes the wrapping links break at that width
        // and grow downwards.
        container.setLayoutData(LayoutDataBuilder.swtDefaults().hint(500, -1).create());

        // A null accountName is formatted as the text null.
        addMessageLink(container,
                String.format("Acme Explorer could not find a valid license for the current account (%s)", accountName)
        );
        addSpacer(container, 10);
        addMessageLink(container,
                "If you already purchased a license, or were given access to one, please double-check the following points:"
        );

        addSpacer(container, 10);

        // The last bullet is built by a lambda that receives the bullet's parent and layout data,
        // which lets it be a clickable Link instead of plain text.
        BulletList.create(container, Lists.newArrayList(new BulletItem[]{
                new BulletText("Make sure that you received an email on purchase, or when you were invited to the license. " +
                        "That email contains a link that must be followed in order to associate your account with the license. " +
                        "If you purchased the license and didn't receive an email, please " +
                        supportLink().toHtmlLink("let us know") +
                        ". If you were invited to a license and didn't receive an email, please ask your administrator to resend the invite."
                ),
                new BulletText("If you're sure you claimed ownership of the license or claimed the invite, make sure you're using the exact same account."),
                new BulletText("If you're the owner of the license, check that you also have the 'User' role, as you could have opted out of that role - this option exists in case you just want to administer the license but not actually use Acme Explorer yourself."),
                (parentRef, gdRef) -> {
            final Link importStandaloneLicenseLink = new Link(parentRef, SWT.WRAP);
            importStandaloneLicenseLink.setText(
                    "If you have a standalone license key, this is not associated with a Acme Account. " +
                            "Import your license key <a href=\"import-standalone-license\">here</a>."
            );
            importStandaloneLicenseLink.setLayoutData(gdRef);
            // The listener gets this dialog rather than importAction, so it uses whatever action
            // is set at the moment the link is clicked.
            importStandaloneLicenseLink.addSelectionListener(new StandaloneImportLinkListener(this));
        }}));

        addSpacer(container, 10);
        addMessageLink(container,
                "If the points above don't solve your case, you can " + supportLink().toHtmlLink("reach our support team")
        );

        return container;
    }

    /**
     * Builds a new tracked support link on each call, tagged with source, medium and content
     * values that identify this dialog.
     */
    private LicenseLinks supportLink() {
        return LicenseLinks.salesSupportLink
                .withUtmSource("license-manager")
                .withUtmMedium("dialog")
                .withUtmContent("invalid-license");
    }
}
