package t3.common.lic.ui.account;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseLinks;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * License page shown when you have a valid license, but aren't assigned to the User role.
 *
 */
public class NoSeatPage extends AbstractLicensePage {

    /**
     * Title for this page.
     */
    private String title;

    /**
     * Creates this page.
     * @param parentShell The parent shell.
     * @param helpText The help text.
     */
    public NoSeatPage(final Shell parentShell, final String helpText) {
        super(parentShell, helpText);
    }

    /**
     * Set the title for this page.
     * @param title The title.
     */
    public void setTitle(final String title) {
        // The title is only stored here; nothing in this class reads it, so it has no effect on
        // the controls built below.
        this.title = title;
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(GridLayoutBuilder.create().build());
        // Width hint of 500 pixels with -1 for height lets the wrapped text grow vertically while
        // keeping the page width fixed.
        top.setLayoutData(LayoutDataBuilder.fillDefaults().hint(500, -1).build());

        addMessageLink(top, "You are listed as a user of this license, but have no seat assigned.");
        addSpacer(top, 10);

        addMessageLink(top, "This is probably because you're the owner of this license and are not "
                + "assigned to the 'User' role. You need the 'User' role in order to use "
                + "Studio 3T with this license.");
        addSpacer(top, 10);

        // The link text is built from LicenseLinks, so the visible label is the "License Manager"
        // string passed in.
        addMessageLink(top, "You can manage your license through our "
                + LicenseLinks.licenseManagerLink.toHtmlLink("License Manager") + ".");

        return top;
    }
}
