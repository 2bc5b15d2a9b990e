/*
 * Builds the body of the page shown when the local license information could not be refreshed for
 * some time, as a single column of message links separated by fixed-height spacers. createControl
 * creates a top composite, fills it and returns it, using the message, link and spacer helpers
 * inherited from AbstractLicensePage. The text explains why periodic contact with the license
 * portal is needed, lists likely connectivity causes as bullets, and ends with a support link and
 * a note that only occasional connectivity is required.
 */
package t3.common.lic.ui.account;

import java.util.List;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseLinks;
import t3.utils.gui.BulletItem;
import t3.utils.gui.BulletList;
import t3.utils.gui.BulletText;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * Message shown when updates cannot be performed.
 *
 */
public class OfflineLicensePage extends AbstractLicensePage {

    /**
     * Creates this page.
     */
    public OfflineLicensePage(final Shell parentShell, final String helpText) {
        super(parentShell, helpText);
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(GridLayoutBuilder.create().build());
        // The 500-pixel width hint keeps the wrapped message text from stretching the page
        // sideways.
        top.setLayoutData(LayoutDataBuilder.fillDefaults().hint(500, -1).build());

        addMessageLink(top, "Studio 3T needs to keep your local license key up to date by periodically "
                + "contacting the license portal where your license information is centrally "
                + "stored. In this way Studio 3T can seamlessly pick up changes such as "
                + "upgrades or extensions to your license, but also ensure that your license "
                + "hasn't been revoked or your seat assigned to someone else.");
        addSpacer(top, 10);

        // The control returned for this message is set in bold so the reason for the page stands
        // out from the text around it.
        addMessageLink(top, "You're seeing this message because it hasn't been possible to update the local "
                + "license information for some time now.")
            .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        addSpacer(top, 10);

        addMessageLink(top, "The most likely causes of this issue are:");
        addSpacer(top, 5);

        // The two likely causes are shown as bullet items, built as a list and handed to
        // BulletList.
        final List<BulletItem> lst = Lists.newArrayList(
                new BulletText("This machine cannot reach the Internet."),
                new BulletText("A firewall, proxy or other entity is blocking communication"
                                + " with the license manager."));
        BulletList.create(top, lst);

        addSpacer(top, 10);

        // The support link carries utm source, medium and campaign values that identify this
        // dialog and the expired-usage-token case.
        addMessageLink(top, "Please make sure that you have a working connection to the Internet and then press "
                + "\"Refresh license info\". If that doesn't solve your issue, you can "
                + LicenseLinks.salesSupportLink.withUtmSource("license-manager")
                    .withUtmMedium("dialog").withUtmCampaign("expired-usage-token").toHtmlLink("reach our support team") + ".");
        addSpacer(top, 10);

        addMessageLink(top, "Note that an uninterrupted connection is not required for working with "
                + "Studio 3T. However, occasional connectivity is necessary so that your "
                + "license can be kept up to date.");

        return top;
    }

}
