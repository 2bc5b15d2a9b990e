/*
 * Opens the licensing purchase page with the system's default program. Tracking parameters mark
 * the request as coming from the license manager's in-app licensing-options button.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.LicenseLinks;

class LicensingOptionsListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    LicensingOptionsListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(LicenseLinks.buyLink.withUtmSource("license-manager").withUtmMedium("button").withUtmCampaign("inapp").withUtmContent("licensing-options").getUrl());
    }

}
