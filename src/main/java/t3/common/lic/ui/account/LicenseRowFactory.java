/*
 * Builds the left-hand list row (a title and a one-line status) for a license state in
 * LicenseDialog through LicenseVisitor double dispatch. Each visit method forwards to one create
 * method, and the caller casts the result to IconItem. Rows carry no icon. Dates use a
 * medium-length localized format fixed to English, whatever the user's locale.
 */
package t3.common.lic.ui.account;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.License;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.trial.TrialLicense;
import t3.utils.IconItem;

class LicenseRowFactory implements LicenseVisitor {
    private static final DateTimeFormatter dateFormatter =
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH);

    /**
     * The title names the edition. The description is Expired when the status says so, and
     * otherwise shows the expiration date.
     */
    public IconItem createStandaloneRow(LicenseDetails licenseDetails) {
        return new IconItem(
                null,
                "Standalone License (" + licenseDetails.getEdition().displayString() + ")",
                licenseDetails.getStatus().isExpired()
                        ? "Expired"
                        : "Valid until " + dateFormatter.format(licenseDetails.getExpirationDate())
        );
    }

    /**
     * A perpetual account license gets an empty description, since it has no end date to show.
     */
    public IconItem createAccountRow(final License license) {
        return new IconItem(
                null,
                "Acme Account License (" + license.edition().displayString() + ")",
                !license.isPerpetual()
                        ? "Valid until " + dateFormatter.format(license.getExpirationDate())
                        : ""
        );
    }

    /**
     * The title marks an extended trial. The description is Expired, the end date when the status
     * is valid, or empty when the status is neither expired nor valid.
     */
    public IconItem createTrialRow(final TrialLicense license) {
        final String title;
        if (license.isExtended()) {
            title = "Trial License (extended)";
        } else {
            title = "Trial License";
        }
        String description = "";
        final LicenseStatus status = license.getStatus();
        if (status.isExpired()) {
            description = "Expired";
        } else if (status.isValid()) {
            description = "Valid until " + dateFormatter.format(license.getExpirationDate());
        }
        return new IconItem(null, title, description);
    }

    /**
     * No icon and no description; only the title is shown.
     */
    public IconItem createNoLicenseRow(final NoLicense unlicensed) {
        return new IconItem(
                null,
                "No License",
                ""
        );
    }

    private String describeExpiry(LocalDate expiration) {
        if (expiration.isBefore(LocalDate.now())) {
            return "expired on " + dateFormatter.format(expiration);
        } else {
            return "valid until " + dateFormatter.format(expiration);
        }
    }

    @Override
    public Object visitNoLicense(NoLicense license) {
        return createNoLicenseRow(license);
    }

    @Override
    public Object visitTrial(TrialLicense trialLicense) {
        return createTrialRow(trialLicense);
    }

    @Override
    public Object visitAccount(License accountLicense) {
        return createAccountRow(accountLicense);
    }

    @Override
    public Object visitStandalone(LicenseDetails standaloneLicense) {
        return createStandaloneRow(standaloneLicense);
    }

}
