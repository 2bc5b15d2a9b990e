/*
 * Turns a license state into its detail panel for LicenseDialog's stacked details area through
 * LicenseVisitor double dispatch, where each visit method forwards to one create method. A
 * standalone key gets a LicenseDetailsPanel filled with the licensee name and email from
 * AppSettings, plus a delete action that asks LicenseDialog for confirmation. A trial gets a
 * TrialLicensePanel, and the account and no-license states get an empty composite. Every control
 * is created as a child of the constructor's parent, which is how LicenseDialog finds it, so
 * callers may ignore the returned object.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.License;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.trial.TrialLicense;
import t3.utils.settings.AppSettings;

class LicenseControlFactory implements LicenseVisitor {
    private final Composite parent;
    final LicenseDialog dialog;

    public LicenseControlFactory(final LicenseDialog dialog, final Composite parent) {
        this.dialog = dialog;
        this.parent = parent;
    }

    public Control createLicenseControl(final LicenseDetails license) {
        final LicenseDetailsPanel detailsPanel = new LicenseDetailsPanel(parent);
        detailsPanel.showLicense(license);
        detailsPanel.setLicensee(
                AppSettings.getInstance().getLicenseeFirstName(),
                AppSettings.getInstance().getLicenseeLastName(),
                AppSettings.getInstance().getLicenseeEmail()
        );

        detailsPanel.setDeleteAction(() -> dialog.confirmDeleteLicense());
        return detailsPanel;
    }

    public Control createAccountPlaceholder(final License license) {
        // Still adds a child, so row positions and stacked panel positions keep matching.
        return new Composite(parent, SWT.NONE);
    }

    public Control createTrialControl(final TrialLicense trialLicense) {
        return new TrialLicensePanel(parent, trialLicense);
    }

    public Control createEmptyControl(final NoLicense license) {
        return new Composite(parent, SWT.NONE);
    }

    @Override
    public Object visitNoLicense(NoLicense license) {
        return createEmptyControl(license);
    }

    @Override
    public Object visitTrial(TrialLicense trialLicense) {
        return createTrialControl(trialLicense);
    }

    @Override
    public Object visitAccount(License license) {
        return createAccountPlaceholder(license);
    }

    @Override
    public Object visitStandalone(LicenseDetails license) {
        return createLicenseControl(license);
    }

}
