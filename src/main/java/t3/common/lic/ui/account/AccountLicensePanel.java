/*
 * Builds an account licensing panel with one of three layouts, picked once when it is constructed.
 * If the session has no account info, it shows a browser sign-in prompt. If the license state is a
 * License, it shows the signed-in header with license details and any status warnings. Otherwise
 * it shows the header with a no-license notice. Clicks go to small listener classes that read this
 * panel's package-visible session and callbacks; status refreshes run on a background thread and
 * report through onStatusChecked.
 */
package t3.common.lic.ui.account;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountInfo;
import t3.common.account.AccountSession;
import t3.common.account.LoginSession;
import t3.common.lic.LicenseState;
import t3.common.lic.LicenseManager;
import t3.common.lic.account.License;
import t3.common.lic.core.UsageToken;
import t3.utils.LicenseLinks;
import t3.utils.Platform;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;

class AccountLicensePanel extends Composite {

    /**
     * Uses the full localized date style, fixed to English whatever the user's default locale is.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
            .withLocale(Locale.ENGLISH);

    /**
     * The constructor reads its state once to choose the layout; the background refresh asks it to
     * update.
     */
    private final LicenseManager licenseManager = LicenseManager.getInstance();

    /**
     * A new session is created for each panel, and a null account info from it selects the sign-in
     * layout. It is package-visible so SignInListener can start the browser login on it.
     */
    final AccountSession accountSession = new AccountSession();

    /**
     * Runs after every status check, including failed ones, on the background refresh thread and
     * not on the UI thread.
     */
    private Runnable onStatusChecked;
    /**
     * These are package-visible so the listeners read the current value at click time, so a setter
     * called after construction still takes effect.
     */
    Runnable onSignOut;
    Runnable onLicenseEntered;

    public AccountLicensePanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create()
                .makeEqualWidth(false)
                .spacing(10, 10)
                .build());

        setLayoutData(LayoutDataBuilder.create()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, true)
                .build());

        // Draws the border again on every paint event, using the theme's smooth-border color, with
        // system gray passed as the fallback.
        addPaintListener(e -> UiUtils.drawBorder(e.gc, this, Theme.get("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));

        AccountInfo accountInfo = accountSession.getAccountInfo();
        // When not signed in, only the sign-in prompt and licensing options are built inside
        // linkRow, then the constructor returns and none of the account layout below is created.
        // On a successful login, SignInListener disposes linkRow as a whole.
        if (accountInfo == null) {
            Composite linkRow = new Composite(this, SWT.NONE);

            linkRow.setLayout(GridLayoutBuilder.createCompact().build());
            linkRow.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).build());

            Label signinInfo = new Label(linkRow, SWT.WRAP);
            signinInfo.setLayoutData(createLinkLayoutData());
            signinInfo.setText("You're currently not signed in to Nimbus Workbench.\n\n" +
                    "If you have a Nimbus Account with access to a license, please click the button below and follow the instructions in your browser to sign in.");

            Button signinButton = new Button(linkRow, SWT.NONE);
            signinButton.setText("Sign in via browser");
            signinButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.CENTER, SWT.TOP)
                    .grab(true, false)
                    .margin(0, 10)
                    .build());

            Link link = new Link(linkRow, SWT.NONE);
            link.setText("<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
            // Stays hidden until SignInListener has started a login.
            link.setVisible(false);

            // The button and the paste-code link share one LoginSession, so a manually entered
            // code applies to the login that the button started.
            LoginSession loginSession = new LoginSession();
            signinButton.addSelectionListener(new SignInListener(this, loginSession, linkRow, link));

            link.addSelectionListener(new LoginCodeListener(this, loginSession));

            UiUtils.refreshLayout(linkRow);
            // The options are placed inside linkRow so they are disposed with it after sign-in.
            addLicensingOptions(linkRow);
            return;
        }

        Composite topInfo = new Composite(this, SWT.NONE);
        topInfo.setLayoutData(LayoutDataBuilder.createFill().grab(true, false).build());
        topInfo.setLayout(GridLayoutBuilder.createCompact().margin(0, 0).columns(2).build());

        Label accountSection = new Label(topInfo, SWT.NONE);
        accountSection.setText("Nimbus Account License");
        accountSection.setLayoutData(LayoutDataBuilder.create().span(2, 1).alignment(SWT.LEFT, SWT.CENTER).build());
        accountSection.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label signedInAsLabel = new Label(topInfo, SWT.NONE);
        signedInAsLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        signedInAsLabel.setText("You are signed in as:");

        CLabel signedInLabel = new CLabel(topInfo, SWT.NONE);
        signedInLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        signedInLabel.setText(accountInfo.getDisplayName());
        signedInLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Button signoutButton = new Button(topInfo, SWT.NONE);
        signoutButton.setText("Sign out");
        // On macOS the button gets a -5 margin, the same adjustment the refresh button uses.
        if (Platform.isMac()) {
            signoutButton.setLayoutData(LayoutDataBuilder.createFill().alignment(SWT.LEFT, SWT.CENTER).span(2, 1).margin(-5, 0).build());
        } else {
            signoutButton.setLayoutData(LayoutDataBuilder.createFill().alignment(SWT.LEFT, SWT.CENTER).span(2, 1).build());
        }

        signoutButton.addSelectionListener(new SignOutListener(this));
        UiUtils.refreshLayout(this);

        // Read once: this panel does not update itself from later status changes.
        LicenseState licenseState = licenseManager.getLicenseState();
        if (licenseState instanceof License) {
            License license = (License) licenseState;

            UsageToken usageToken = licenseManager.getUsageToken();
            // Each check is independent, so several warnings can stack. They are created before
            // the details block, and GridLayout places children in creation order, so they appear
            // above it.
            if (usageToken.needsWarning()) {
                addUsageTokenWarning(this, usageToken);
            }

            if (license.getStatus().isExpired()) {
                addExpiredWarning(this);
            }

            if (license.getStatus().isOverComputerLimit()) {
                addComputerLimitWarning(this, accountInfo.getDisplayName());
            }

            if (license.getStatus().hasNoSeat()) {
                addNoSeatWarning(this, accountInfo.getDisplayName());
            }

            Composite licenseDetails = new Composite(this, SWT.NONE);
            licenseDetails.setLayoutData(LayoutDataBuilder.createFill().grab(true, false).build());
            licenseDetails.setLayout(GridLayoutBuilder.createCompact().columns(2).build());

            Label licenseSection = new Label(licenseDetails, SWT.NONE);
            licenseSection.setLayoutData(createLinkLayout().span(2, 1).build());
            licenseSection.setText("My License details");
            licenseSection.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

            String editionString;
            // Without a seat the edition is just (no seat). With a seat it is the seat's display
            // string, plus (Non-commercial) only when the license is non-commercial; for example,
            // a seat shown as X becomes X (Non-commercial).
            if (license.getSeat() == null) {
                editionString = "(no seat)";
            } else {
                editionString = license.getSeat().displayString();
                if (license.isNonCommercial()) {
                    editionString += " (Non-commercial)";
                }
            }

            // LinkedHashMap keeps insertion order, so the rows render as License ID, Edition, then
            // Valid until. Perpetual licenses get no expiry row.
            Map<String, String> propertiesMap = new LinkedHashMap<>();
            propertiesMap.put("License ID:", license.getLicenseId());
            propertiesMap.put("Edition:", editionString);
            if (!license.isPerpetual()) propertiesMap.put("Valid until:", DATE_FORMAT.format(license.getExpirationDate()));

            addDetailRows(licenseDetails, propertiesMap);

            addRefreshButton(this);
        } else {
            Label signinInfo = new Label(this, SWT.WRAP);
            signinInfo.setLayoutData(createLinkLayout()
                    .margin(0, 10)
                    .build());
            signinInfo.setText("There is no license associated with this account.");

            addRefreshButton(this);

            Link nolicinfo = new Link(this, SWT.WRAP);
            nolicinfo.setLayoutData(createLinkLayout()
                    .alignment(SWT.END, SWT.CENTER)
                    .build());
            nolicinfo.setText("<a href=\"i-do-have-a-license\">But I do have a license</a>");
            nolicinfo.addSelectionListener(new EnterLicenseListener(this, accountInfo));
        }

        // Repeats the else-branch condition so the licensing options are appended after the
        // no-license notice, the refresh button and the link, placing them last in the grid.
        if (!(licenseState instanceof License)) {
            UiUtils.refreshLayout(this);
            addLicensingOptions(this);
        }
    }

    /**
     * Only a negative remaining value counts as expired; any other value gives the expire-soon
     * text. The same message is used as the link text and is also passed to the offline license
     * page.
     */
    private void addUsageTokenWarning(Composite parent, UsageToken usageToken) {
        String message = usageToken.getRemaining().isNegative()
                ? "Usage token has expired"
                : "Usage token will expire soon";

        addWarningLink(parent, message, () -> new OfflineLicensePage(getShell(), message).open());
    }

    private void addExpiredWarning(Composite parent) {
        // Opens the renewal URL with the platform's default program for it.
        addWarningLink(parent, "Your license has expired. Click here to renew", () -> Program.launch(LicenseLinks.licenseRenewalsLink.getUrl()));
    }

    /**
     * The click opens the usage-limit dialog with the account name set on it.
     */
    private void addComputerLimitWarning(Composite parent, String accountName) {
        String message = "Your license is being used in too many computers";

        addWarningLink(parent, message, () -> {
            LicenseUsageLimitDialog page = new LicenseUsageLimitDialog(getShell(), message);
            page.setAccountName(accountName);
            page.open();
        });
    }

    private void addNoSeatWarning(Composite parent, String accountName) {
        String message = "You have no seat assigned";

        addWarningLink(parent, message, () -> {
            NoSeatPage page = new NoSeatPage(getShell(), message);
            page.setTitle(accountName);
            page.open();
        });
    }

    /**
     * Adds a two-column row to parent with the warning icon, then a link whose whole message is
     * the anchor. Clicking it runs runnable through ActionLinkListener. All four warnings are
     * built this way.
     */
    private void addWarningLink(Composite parent, String message, Runnable runnable) {
        Composite warningPanel = new Composite(parent, SWT.NONE);
        warningPanel.setLayoutData(LayoutDataBuilder.createFill()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .build());
        warningPanel.setLayout(GridLayoutBuilder.createCompact()
                .columns(2)
                .makeEqualWidth(false)
                .build());

        Label warningIcon = new Label(warningPanel, SWT.NONE);
        warningIcon.setImage(IconRegistry.getImage(IconKey.Warning));
        warningIcon.setLayoutData(LayoutDataBuilder.createFill().build());

        Link warningMessage = new Link(warningPanel, SWT.NONE);
        warningMessage.setLayoutData(createLinkLayoutData());
        warningMessage.setText("<a>" + message + "</a>");
        warningMessage.addSelectionListener(new ActionLinkListener(this, runnable));
    }

    /**
     * Called in both signed-in layouts but never in the sign-in layout. RefreshListener disables
     * the button and shows progress text on click.
     */
    private void addRefreshButton(Composite parent) {
        Button detailsRefreshButton = new Button(parent, SWT.NONE);
        if (Platform.isMac()) {
            detailsRefreshButton.setLayoutData(LayoutDataBuilder.createFill().margin(-5, 0).alignment(SWT.LEFT, SWT.CENTER).build());
        } else {
            detailsRefreshButton.setLayoutData(LayoutDataBuilder.createFill().alignment(SWT.LEFT, SWT.CENTER).build());
        }

        detailsRefreshButton.setText("Refresh license details");
        detailsRefreshButton.addSelectionListener(new RefreshListener(this, detailsRefreshButton));
    }

    /**
     * Adds a two-column row inside topRow with a prompt and a Licensing options button. It then
     * adds a help label and a support link directly to topRow, outside that two-column row.
     */
    private void addLicensingOptions(Composite topRow) {
        Composite optionsRow = new Composite(topRow, SWT.NONE);
        optionsRow.setLayoutData(LayoutDataBuilder.createFill().grab(true, false).build());
        optionsRow.setLayout(GridLayoutBuilder.createCompact().columns(2).build());

        Label licinfo = new Label(optionsRow, SWT.WRAP);
        licinfo.setLayoutData(createLinkLayout().build());
        licinfo.setText("Don't have a license yet? Check out our options.");

        Button licensingOptionsButton = new Button(optionsRow, SWT.NONE);
        licensingOptionsButton.setText("Licensing options");
        licensingOptionsButton.setLayoutData(LayoutDataBuilder.createFill().build());
        licensingOptionsButton.addSelectionListener(new LicensingOptionsListener(this));

        Label licinfo2 = new Label(topRow, SWT.WRAP);
        licinfo2.setLayoutData(createLinkLayout().margin(0, 20).build());
        licinfo2.setText("If you believe your organization has purchased licensing for you, " +
                "but you have not received an invitation, please request access to your license admin.");

        Link nolicinfo = new Link(topRow, SWT.WRAP);
        nolicinfo.setLayoutData(createLinkLayout().margin(0, 10).build());
        // The support link is tagged with license-manager and dialog tracking parameters, turned
        // into HTML anchor text for the Link widget, and then styled as a link.
        nolicinfo.setText("For any issues " + LicenseLinks.salesSupportLink.withUtmSource("license-manager").withUtmMedium("dialog").toHtmlLink("feel free to reach us"));
        UiUtils.styleAsLink(nolicinfo);
    }

    // Refreshes the license status on a background thread, then notifies the status listener.
    final void checkAccountStatusAsync() {
        new Thread(() -> {
            try {
                licenseManager.refreshStatus();
            } catch (Exception ex) {
                Logger.debug(ex);
            }

            // A failed refresh is only logged at debug level and does not skip the callback, so it
            // runs whether or not the refresh succeeded. Because it runs on this thread, it must
            // switch to the UI thread itself before touching widgets.
            if (onStatusChecked != null) onStatusChecked.run();
        }, "Check account-based license status")
                .start();
    }

    /**
     * Package-visible so SignInListener can lay out its status label like the panel's other text:
     * left-aligned, vertically centered and grabbing spare width.
     */
    final GridData createLinkLayoutData() {
        return createLinkLayout().build();
    }

    /**
     * Returns the unbuilt builder so callers can chain span, margin, alignment or grab settings
     * before building.
     */
    private LayoutDataBuilder createLinkLayout() {
        return LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(true, false);
    }

    public void setOnSignOut(Runnable onSignOut) {
        this.onSignOut = onSignOut;
    }

    public void setOnStatusChecked(Runnable onStatusChecked) {
        this.onStatusChecked = onStatusChecked;
    }

    public void setOnLicenseEntered(Runnable onLicenseEntered) {
        this.onLicenseEntered = onLicenseEntered;
    }

    /**
     * Adds one label and one read-only text field per entry, so parent needs two columns for each
     * key and value to share a row. A read-only Text still lets users select and copy values such
     * as the license ID.
     */
    private void addDetailRows(Composite parent, Map<String, String> rows) {
        for (Map.Entry<String, String> entry : rows.entrySet()) {
            Label l = new Label(parent, SWT.NONE);
            // The label is told not to grab, which leaves the spare width to the value field
            // beside it.
            l.setLayoutData(createLinkLayout()
                    .grab(false, false)
                    .build());
            l.setText(entry.getKey());
            Text t = (Text) WidgetFactory.TEXT.create(parent);
            t.setEditable(false);
            t.setLayoutData(LayoutDataBuilder.create()
                    .grab(true, false)
                    .alignment(SWT.FILL, SWT.CENTER)
                    .build());
            t.setText(entry.getValue());
        }
    }

}
