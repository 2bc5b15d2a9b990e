package t3.eldanex.gui.commands;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import t3.common.lic.LicenseState;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.License;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.trial.TrialLicense;

/**
 * The notices the program shows about its licence.
 */
public final class Commands {

    /** The kind of the notice about the installed licence's state. */
    public static final String LICENSE = "license";

    /** The kind of the notice that the licence in use ends soon. */
    public static final String LICENSE_EXPIRY = "licenseExpiry";

    private Commands() {
    }

    /**
     * The notice for an installed licence that can't be used, null for a valid one or none at all
     * (then the start's licence check and the title speak).
     */
    public static Command forLicense(LicenseState license) {
        LicenseStatus status = license.getStatus();
        // Valid licences and no licence give no notice; every other status gets one naming its
        // status title.
        if (status.isValid() || status == LicenseStatus.NONE) {
            return null;
        }
        return new Command(LICENSE, "License: " + status.getTitle() + ". Help > License shows your licenses.");
    }

    /**
     * The notice that a valid licence ends within the given number of days, null when it doesn't
     * (or never ends).
     */
    public static Command forExpiry(LicenseState license, int days) {
        // An invalid licence gets no expiry notice here, and the visitor yields null for licences
        // that don't end.
        LocalDate expires = license.isValid() ? (LocalDate) license.accept(new ExpirationDate()) : null;
        if (expires == null) {
            return null;
        }
        // Whole days from today: a licence ending tomorrow gives 1, shown as "(in 1 day)."
        long left = ChronoUnit.DAYS.between(LocalDate.now(), expires);
        // The limit is inclusive: with days 14, a licence ending in exactly 14 days gets the
        // notice.
        if (left > days) {
            return null;
        }
        String what = license.isTrial() ? "Your trial" : "Your license";
        return new Command(LICENSE_EXPIRY, what + " ends on " + expires + (left == 0 ? " (today)." : " (in " + left + (left == 1 ? " day)." : " days).")));
    }

    /** The last day of a licence, null for one that doesn't end. */
    private static final class ExpirationDate implements LicenseVisitor {

        @Override
        public Object visitNoLicense(NoLicense license) {
            return null;
        }

        @Override
        public Object visitTrial(TrialLicense trialLicense) {
            return trialLicense.getExpirationDate();
        }

        @Override
        public Object visitAccount(License license) {
            return license.getExpirationDate();
        }

        @Override
        public Object visitStandalone(LicenseDetails license) {
            // A standalone licence that is not a subscription has no end date.
            return license.isSubscription() ? license.getExpirationDate() : null;
        }
    }
}
