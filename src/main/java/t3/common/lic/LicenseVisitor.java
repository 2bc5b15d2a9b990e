/*
 * Each LicenseState subclass's accept calls the one method for its class, so callers branch on the
 * kind without instanceof.
 */
package t3.common.lic;

import t3.common.lic.account.License;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.trial.TrialLicense;

/**
 * One method per kind of licence state.
 */
public interface LicenseVisitor {

    Object visitNoLicense(NoLicense license);

    Object visitTrial(TrialLicense trialLicense);

    Object visitAccount(License license);

    Object visitStandalone(LicenseDetails license);
}
