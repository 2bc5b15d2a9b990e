/*
 * Answers every question from a verified standalone key's properties on demand, so a malformed
 * value throws only when its getter runs. parse is the public way in. getStatus checks
 * subscriptions against today and other keys against this program's release date.
 */
package t3.common.lic.standalone;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import t3.common.lic.LicenseState;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.LicenseChecker;

/**
 * A standalone licence key's contents. A subscription is valid until its expiration date; any
 * other key is valid for the versions released until then.
 */
public class LicenseDetails extends LicenseState {

    private final Properties key;

    LicenseDetails(Properties key) {
        this.key = key;
    }

    /**
     * Reads a signed key (see LicenseKeys.read). A key that is no standalone key, or of a newer
     * format, throws IllegalArgumentException.
     */
    public static LicenseDetails parse(String licenseKey) {
        Properties key = LicenseKeys.read(licenseKey);
        // A format above the known one, or any kind other than standalone, is refused, so keys of
        // another kind cannot pass as standalone.
        if (LicenseKeys.format(key) > LicenseKeys.FORMAT || !"standalone".equals(key.getProperty("kind"))) {
            throw new IllegalArgumentException("Not a standalone license key of a known format");
        }
        return new LicenseDetails(key);
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visitStandalone(this);
    }

    @Override
    public LicenseStatus getStatus() {
        LocalDate expires = getExpirationDate();
        if (isSubscription()) {
            // The expiration day itself is still VALID; only a later day gives EXPIRED.
            return LocalDate.now().isAfter(expires) ? LicenseStatus.EXPIRED : LicenseStatus.VALID;
        }
        // A release dated on or before the expiration date is VALID, and a later one is
        // UPDATES_EXPIRED.
        return LicenseChecker.getVersionInfo().getReleaseDate().isAfter(expires) ? LicenseStatus.UPDATES_EXPIRED : LicenseStatus.VALID;
    }

    public boolean isExpired() {
        return getStatus().isExpired();
    }

    public boolean isNone() {
        return key.getProperty("customer") == null;
    }

    public String getCustomerName() {
        return key.getProperty("customer", "");
    }

    public String getCompanyName() {
        return key.getProperty("company", "");
    }

    public boolean isVolumeLicense() {
        return Boolean.parseBoolean(key.getProperty("volume"));
    }

    public int getUserCount() {
        return Integer.parseInt(key.getProperty("users", "1"));
    }

    public boolean isSubscription() {
        return Boolean.parseBoolean(key.getProperty("subscription"));
    }

    public LocalDate getExpirationDate() {
        // A missing value makes LocalDate.parse throw NullPointerException, which getStatus passes
        // on.
        return LocalDate.parse(key.getProperty("expires"));
    }

    public List<Edition> getEditions() {
        List<Edition> editions = new ArrayList<>();
        // Blank entries, including the single one from an absent value, are skipped and the rest
        // trimmed, so " PRO, ULTIMATE " gives PRO and ULTIMATE; an unknown name throws
        // IllegalArgumentException.
        for (String edition : key.getProperty("editions", "").split(",")) {
            if (!edition.isBlank()) {
                editions.add(Edition.valueOf(edition.trim()));
            }
        }
        return editions;
    }

    /** The highest edition the key lists. */
    public Edition getEdition() {
        List<Edition> editions = getEditions();
        // Collections.max follows declaration order, so of the editions listed, the one whose
        // constant is declared last wins.
        return editions.isEmpty() ? Edition.NONE : Collections.max(editions);
    }

    @Override
    protected Edition grantedEdition() {
        return getEdition();
    }
}
