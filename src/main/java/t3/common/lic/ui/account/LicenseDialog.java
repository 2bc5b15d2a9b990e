/*
 * Main license window. License rows sit on the left and one detail panel per row is stacked on the
 * right, with links to network proxy settings and to legacy key import below. refreshLicenseList
 * rebuilds both sides from LicenseManager and AccountSession, creating each row and its panel in
 * the same order, and showSelectedPanel picks a panel by the selected row's index. Actions from
 * panels, links and the import dialog (import, delete, sign-out, trial extension, status check)
 * change license data and then call reloadLicenses, so the checker, notification area and list all
 * show the new state.
 */
package t3.common.lic.ui.account;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountInfo;
import t3.common.account.AccountSession;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseRegistration;
import t3.common.lic.LicenseState;
import t3.common.lic.NoLicense;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic.ui.LicenseImportDialog;
import t3.common.lic.ui.account.panels.TrialExtensionPanel;
import app.eldanex.gui.AppContext;
import t3.utils.IconItem;
import t3.utils.LicenseChecker;
import t3.utils.LicenseLinks;
import t3.utils.ResultsView;
import t3.utils.TextUtils2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

public class LicenseDialog extends BaseDialog {

    private static final boolean debugMode = false;

    /**
     * Row list on the left; its selection decides which detail panel is on top.
     */
    private ResultsView licenseList;
    private Composite detailsComposite;
    /**
     * Stack layout of detailsComposite: only topControl is visible, and refreshLicenseList
     * disposes and recreates all of its children.
     */
    private StackLayout detailsLayout;

    /**
     * True gives a default OK button, false a non-default Close button; both carry OK_ID.
     */
    private final boolean okMode;
    private final LicenseManager licenseManager = new LicenseManager();
    private final AccountSession accountSession = new AccountSession();

    private LicenseDialog(final Shell parentShell, final boolean okMode) {
        super(parentShell);
        this.setBlockOnOpen(true);

        this.okMode = okMode;
    }

    /**
     * Builds and opens the dialog. Because blockOnOpen is set, this returns only after the dialog
     * closes.
     */
    public static void show(Shell parentShell, final boolean okMode) {
        LicenseDialog dialog = new LicenseDialog(parentShell, okMode);
        dialog.create();
        dialog.open();
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create, so centering uses the bounds the shell has once creation is
        // finished.
        centerShell();
    }

    @Override
    protected Control createContents(final Composite parent) {

        final Control contents = super.createContents(parent);
        getShell().pack(true);

        return contents;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        getShell().setText("My License");

        final Composite composite = (Composite) super.createDialogArea(parent);


        Composite content = new Composite(composite, SWT.NONE);
        final GridData lc = LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create();
        content.setLayoutData(lc);
        content.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).create());

        Composite leftPanel = new Composite(content, SWT.NONE);
        // The left column is 220 pixels wide and grows only vertically. The details area gets a
        // 500x400 hint and a 300x300 minimum.
        GridData lp = LayoutDataBuilder.swtDefaults().hint(220, -1).grab(false, true).create();
        leftPanel.setLayoutData(lp);
        leftPanel.setLayout(GridLayoutBuilder.swtDefaults().create());
        licenseList = new ResultsView(leftPanel);
        // Switches the visible detail panel whenever the row selection changes.
        licenseList.addSelectionChangedListener(e -> showSelectedPanel());

        detailsComposite = new Composite(content, SWT.NONE);
        GridData dc = LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(false, false).minSize(300, 300).hint(500, 400).create();
        detailsComposite.setLayoutData(dc);
        detailsLayout = new StackLayout();
        detailsComposite.setLayout(detailsLayout);

        UiUtils.addSeparator(composite);


        Link proxySettingsLink = new Link(composite, SWT.NONE);
        proxySettingsLink.setText("<a href=\"network-settings\">Network proxy settings</a>");
        proxySettingsLink.addSelectionListener(new NetworkSettingsLinkListener(this));

        UiUtils.addSeparator(composite);

        Link importLink = new Link(composite, SWT.NONE);

        importLink.setText("Using a legacy license? <a href=\"import-standalone-key\">Click here to import your license key</a>.");

        importLink.addSelectionListener(new ImportLicenseLinkListener(this));
        UiUtils.addSeparator(composite);

        // Must come last, because it fills licenseList and detailsComposite, which both have to
        // exist by now.
        refreshLicenseList();

        return composite;
    }




    /**
     * Entry point for every import request: the legacy link, the account panel and its listener.
     * When LicenseManager reports administrator management it only shows an error; otherwise it
     * opens the key prompt.
     */
    final void importLicense() {
        if (licenseManager.isManagedByAdministrator()) {
            MessageDialogs.openError(getShell(), "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
        } else {
            promptForLicenseKey();
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        if (okMode) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        } else {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
        }
    }



    @Override
    protected Point getInitialSize() {
        return new Point(UiUtils.scaleWidth(600), UiUtils.scaleHeight(700));
    }

    /**
     * Shows LicenseImportDialog modally. On OK it validates the key and licensee fields, and only
     * if the import succeeds does it refresh LicenseChecker and rebuild the list. Cancel changes
     * nothing.
     */
    private void promptForLicenseKey() {
        LicenseImportDialog dialog = new LicenseImportDialog(getShell());
        dialog.setBlockOnOpen(true);
        dialog.create();

        if (Window.OK == dialog.open()) {
            final String licenseKey = dialog.getLicenseKey();
            final String firstName = dialog.getFirstName();
            final String lastName = dialog.getLastName();
            final String email = dialog.getEmail();

            boolean licenseImported = validateAndImport(licenseKey, firstName, lastName, email);
            if (licenseImported) {
                LicenseChecker.refresh();
                refreshLicenseList();
            }
        }
    }

    private void refreshLicenseList() {
        // Remembered here and restored at the end, so rebuilding the panels does not resize the
        // window.
        final Point currentSize = getShell().getSize();

        List<LicenseState> licenses = new ArrayList<>();
        LicenseState installedLicense = licenseManager.getInstalledLicense();
        LicenseState trialLicense = licenseManager.getTrialLicense();
        // Only a standalone key (LicenseDetails) is taken from the installed slot, and only a
        // TrialLicense that is not hidden from the trial slot.
        if (installedLicense instanceof LicenseDetails) {
            licenses.add(installedLicense);
        }
        if (trialLicense instanceof TrialLicense && !((TrialLicense)trialLicense).isHidden()) {
            licenses.add(trialLicense);
        }

        // Local list of rows. It shadows the licenseList field, which is why the field is reached
        // through this. when the viewer input is set.
        List<IconItem> licenseList = new ArrayList<>();

        // The top control is cleared before the old panels are disposed, so the stack never points
        // at a disposed control.
        detailsLayout.topControl = null;
        for (final Control child : detailsComposite.getChildren()) {
            if (child != null) {
                child.dispose();
            }
        }


        final AccountInfo accountInfo = accountSession.getAccountInfo();
        final String description = accountInfo == null
                ? "Not logged in"
                : "Signed in as " + TextUtils2.abbreviate(accountInfo.getEmail(), 40);
        // The account row is always row 0, matched by the AccountLicensePanel created next under
        // detailsComposite.
        licenseList.add(new IconItem(null, "Acme Account License", description));

        final AccountLicensePanel panel = new AccountLicensePanel(detailsComposite);
        // Panel callbacks: sign-out asks for confirmation, a status check reloads under a busy
        // indicator, and an entered license goes through importLicense.
        panel.setOnSignOut(this::confirmSignOut);
        panel.setOnStatusChecked(() -> UiUtils.runWithBusyIndicator(getShell(), this::reloadLicenses));
        panel.setOnLicenseEntered(this::importLicense);

        for (LicenseState license : licenses) {
            // The row factory returns the row, and the control factory adds the matching panel to
            // detailsComposite. Example: an installed key plus a visible trial gives rows account,
            // standalone, trial, with panels in that same order.
            licenseList.add((IconItem) license.accept(new LicenseRowFactory()));
            license.accept(new LicenseControlFactory(this, detailsComposite));
        }

        // EVALUATION
        if (!licenseManager.isTrialExtended() && licenseManager.canExtendTrial()) {
            // Offered only while the trial is not yet extended and LicenseManager allows an
            // extension. Its panel is created last to match this last row, and a finished
            // extension reloads the list.
            licenseList.add(new IconItem(null, "Trial License (extended)", "Available"));
            final TrialExtensionPanel trialPanel = new TrialExtensionPanel(detailsComposite);
            trialPanel.setOnTrialExtended(this::reloadLicenses);
        }

        this.licenseList.getViewer().setInput(licenseList.toArray(IconItem[]::new));

        if ((licenseList.size() > 0)) {
            // Selects the first row, the account row, and shows its panel, so a panel is visible
            // after every rebuild.
            this.licenseList.selectFirst();
            showSelectedPanel();
        }

        getShell().setSize(currentSize);
    }

    /**
     * Shows the detail panel at the same index as the selected row. It returns without a change
     * when nothing is selected, when the item is not found, or when there are too few panels.
     * Example: row index 3 selected with only 3 panels (indexes 0 to 2) does nothing.
     */
    private void showSelectedPanel() {
        final TreeItem[] selectedTreeItem = licenseList.getViewer().getTree().getSelection();

        if (selectedTreeItem.length == 0) {
            return;
        }

        final TreeItem selectedItem = selectedTreeItem[0];

        final int selectedIndex = licenseList.getViewer().getTree().indexOf(selectedItem);
        if (selectedIndex < 0) {
            return;
        }

        final Control[] children = detailsComposite.getChildren();
        if (children.length <= selectedIndex) {
            return;
        }

        final Control topControl = children[selectedIndex];
        if (topControl != null) {
            detailsLayout.topControl = topControl;
            // Lays out the parent and all its descendants so the panel now on top is sized and
            // drawn.
            detailsComposite.getParent().layout(true, true);
        }
    }




    /**
     * Called from a standalone panel's delete action. On confirmation it removes the key and
     * blanks the licensee fields, then reloads.
     */
    final void confirmDeleteLicense() {
        final boolean confirm = MessageDialog.openConfirm(
                getShell(),
                "Delete current license",
                "The installed license key will be deleted. Do you want to continue?");
        if (confirm) {
            clearLicenseData();
            reloadLicenses();
        }
    }

    private void confirmSignOut() {
        // The window is closed together with sign-out only when an AppContext exists and neither
        // the installed nor the trial license is valid. Otherwise the user just signs out and the
        // list reloads.
        final boolean closeWindow = isSignedIn() && !hasValidLicense();

        final String title = closeWindow
                ? "Sign out and close"
                : "Sign out";

        final String message = closeWindow
                ? "Please confirm that you want to close Acme Explorer and sign out from your Acme Account."
                : "Please confirm that you want to sign out from your Acme Account.";


        if (MessageDialog.openConfirm(getShell(), title, message)) {
            if (closeWindow) {
                // Closes this dialog first, then has AppContext close its window, handing it
                // signOut to run.
                this.close();
                AppContext.getInstance().closeWindow(accountSession::signOut);
            } else {
                accountSession.signOut();
                reloadLicenses();
            }
        }
    }

    private boolean isSignedIn() {
        return AppContext.getInstance() != null;
    }

    private boolean hasValidLicense() {
        // True when either the installed or the trial license reports a valid status; both are
        // fetched fresh from LicenseManager.
        return Lists.newArrayList(licenseManager.getInstalledLicense(), licenseManager.getTrialLicense()).stream()
                .anyMatch(license -> license.getStatus().isValid());
    }

    /**
     * Order: LicenseChecker first, then the main window's notification area when an AppContext
     * exists, then this dialog's list.
     */
    private void reloadLicenses() {
        LicenseChecker.refresh();
        final AppContext ctx = AppContext.getInstance();
        if (ctx != null) {
            ctx.updateNotificationArea();
        }
        refreshLicenseList();
    }

    private void showErrorMessage(final String message) {
        showError(message, null);
    }
    private void showError(final String message, final Throwable t) {
        MessageDialogs.openError(getShell(), "Error", message, t);
    }

    /**
     * Centers on the parent shell's bounds, or on the primary monitor when there is no parent.
     * Example: a parent at x=100, y=50 sized 1000x800 and a 600x700 shell give (100 + 200, 50 +
     * 50) = (300, 100). A shell wider than the parent starts left of the parent's x.
     */
    @Override
    protected void centerShell() {
        // Returns early when called before the shell exists.
        if (getShell() == null) {
            return;
        }

        Rectangle parentSize;
        if (getParentShell() != null) {
            parentSize = getParentShell().getBounds();
        } else {
            parentSize = Display.getCurrent().getPrimaryMonitor().getBounds();
        }

        Rectangle mySize = getShell().getBounds();

        int locationX = (parentSize.width - mySize.width) / 2 + parentSize.x;
        int locationY = (parentSize.height - mySize.height) / 2 + parentSize.y;

        getShell().setLocation(new Point(locationX, locationY));
    }


    /**
     * Returns true only after the key has been stored and registration has run; every other path
     * shows at most one error and returns false. The key is normalized first, and the email and
     * both names are checked before any parsing.
     */
    private boolean validateAndImport(String key, String firstName, String lastName, String email) {
        key = LicenseKeys.normalize(key);
        EmailValidator emailValidator = EmailValidator.getInstance();
        // The email must pass the Commons Validator check and both names must be non-empty;
        // otherwise nothing is parsed or stored.
        if (!emailValidator.isValid(email) || firstName.isEmpty() || lastName.isEmpty()) {
            showErrorMessage("First Name, Last Name and Email are mandatory fields.");
            return false;
        }
        try {
            LicenseState license = licenseManager.parseLicense(key);
            if (!license.getStatus().isValid()) {
                // not valid
                if (license instanceof NoLicense) {
                    showErrorMessage("We could not find any license on your system.");
                    return false;
                }

                if (license instanceof LicenseDetails) {
                    if (((LicenseDetails) license).isExpired()) {
                        showExpiredMessage((LicenseDetails) license);
                    } else {
                        showRenewalMessage();
                   }
                    return false;
                }
                return false;
            }
            // Replaces any existing license: the old one is removed before the new key is stored,
            // and then the licensee details are registered with the parsed license.
            licenseManager.removeLicense();
            licenseManager.storeLicenseKey(key);
            new LicenseRegistration().register(firstName, lastName, email, license);
            return true;
        } catch (SecurityException e) {
            // A SecurityException from parsing is logged and treated as a damaged or incompletely
            // copied key.
            Logger.error(e, "import of the registered license failed");
            showErrorMessage("Your license key seems to be corrupted. Make sure you have copied all text between and including the --- markers at the start and end of the license key.");
        } catch (Exception e) {
            // Key may come from a newer version
            if (licenseManager.isFromNewerVersion(key)) {
                showErrorMessage("This license key is only recognized by newer versions of Acme Explorer.");
            }
        }
        return false;
    }

    /**
     * Error for an expired standalone key: the formatted expiration date, plus tracked links to
     * the home page and the sales team that share source, medium, campaign and content tags.
     */
    private void showExpiredMessage(LicenseDetails license) {
        final LicenseLinks homeLink = LicenseLinks.homeLink
                .withUtmSource("license-manager")
                .withUtmMedium("dialog")
                .withUtmCampaign("inapp")
                .withUtmContent("expired-standalone-license-import");
        final LicenseLinks salesLink = LicenseLinks.salesSupportLink
                .withUtmSource("license-manager")
                .withUtmMedium("dialog")
                .withUtmCampaign("inapp")
                .withUtmContent("expired-standalone-license-import");

        String message =
                "Thank you for using Acme Explorer. " +
                        "This license expired on " + TextUtils2.formatDate(license.getExpirationDate()) + "." +
                        "\n\n" +
                        "To continue using Acme Explorer, you will need to purchase a license key." +
                        "\n" +
                        "Please visit " + homeLink.toHtmlLink("acme-explorer.example") + " to find out more about available licensing options." +
                        "\n\n" +
                        "If you need more time, please " + salesLink.toHtmlLink("reach our sales team") + " and we’ll help you out.";

        showErrorMessage(message);
    }

    /**
     * Shown for a standalone key that is invalid but not expired.
     */
    private void showRenewalMessage() {
        String message =
                "It looks like you are trying to use a version of Acme Explorer which was released after the expiration date of your free updates period." +
                        "\n\n" +
                        "To continue using this version and future new versions of Acme Explorer, you will need to renew your license. " +
                        "Please email us at " + LicenseLinks.salesEmail + " to receive your renewal discount.";

        showErrorMessage(message);
    }

    /**
     * Deletes the stored license, resets the saved licensee first name, last name and email to
     * empty strings, and persists the settings.
     */
    private void clearLicenseData() {
        licenseManager.removeLicense();
        AppSettings.getInstance().setLicenseeFirstName("");
        AppSettings.getInstance().setLicenseeLastName("");
        AppSettings.getInstance().setLicenseeEmail("");
        AppSettings.getInstance().save();
    }

}
