package t3.common.lic.trial;

import java.time.LocalDate;
import java.util.Properties;

import t3.common.lic.LicenseState;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.standalone.LicenseKeys;
import t3.utils.Edition;

/**
 * A trial, read from a signed key (kind=trial) that the licence server issues. It grants all
 * Ultimate features from its start date to its expiration date, both included.
 */
public class TrialLicense extends LicenseState {

    private final Properties key;

    TrialLicense(Properties key) {
        this.key = key;
    }

    /**
     * Reads a signed trial key; anything else throws (SecurityException for a bad signature).
     */
    public static TrialLicense parse(String trialKey) {
        Properties key = LicenseKeys.read(trialKey);
        // Only kind=trial is accepted; a standalone key passed here throws
        // IllegalArgumentException.
        if (!"trial".equals(key.getProperty("kind"))) {
            throw new IllegalArgumentException("Not a trial key");
        }
        return new TrialLicense(key);
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visitTrial(this);
    }

    @Override
    public LicenseStatus getStatus() {
        LocalDate today = LocalDate.now();
        // Before the start date the trial is NOT_YET_VALID, whatever its expiration date.
        if (today.isBefore(getStartDate())) {
            return LicenseStatus.NOT_YET_VALID;
        }
        // Both ends are included: the trial is valid on its start and expiration days and EXPIRED
        // from the day after. Today is taken in the system's default zone.
        return today.isAfter(getExpirationDate()) ? LicenseStatus.EXPIRED : LicenseStatus.VALID;
    }

    public LocalDate getStartDate() {
        // Dates are ISO yyyy-MM-dd; a missing or malformed one throws from getStatus.
        return LocalDate.parse(key.getProperty("starts"));
    }

    public LocalDate getExpirationDate() {
        return LocalDate.parse(key.getProperty("expires"));
    }

    public boolean isExtended() {
        // A missing value means false; only "true", in any case, counts.
        return Boolean.parseBoolean(key.getProperty("extended"));
    }

    /** The server hides a trial from the licence list once it has been replaced by a purchase. */
    public boolean isHidden() {
        return Boolean.parseBoolean(key.getProperty("hidden"));
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public boolean isEvaluation() {
        return true;
    }

    @Override
    protected Edition grantedEdition() {
        // Granted only while the trial is valid, because edition() checks isValid first.
        return Edition.ULTIMATE;
    }
}
