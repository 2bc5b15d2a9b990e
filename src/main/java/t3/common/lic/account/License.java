/*
 * Derives an account licence's status, edition and dates from the fields of its usage certificate,
 * reading them afresh on each call; the usage token wraps the same certificate for its time
 * limits.
 */
package t3.common.lic.account;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import t3.common.lic.LicenseState;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.core.UsageToken;
import t3.common.lic2.CertParameter;
import t3.common.lic2.UsageCertificate;
import t3.utils.Edition;

/**
 * The licence of a signed-in account, as its verified usage certificate states it.
 */
public class License extends LicenseState {

    private final UsageCertificate certificate;
    private final UsageToken usageToken;

    public License(UsageCertificate certificate) {
        this.certificate = certificate;
        this.usageToken = new UsageToken(certificate);
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visitAccount(this);
    }

    /**
     * Checks run in order: an expired token beats every other reason, then a denial, then the
     * licence's own end, so a granted certificate with no expiry instant gives VALID.
     */
    @Override
    public LicenseStatus getStatus() {
        if (usageToken.isExpired()) {
            return LicenseStatus.TOKEN_EXPIRED;
        }
        if (!certificate.isTrue(CertParameter.USAGE_GRANTED)) {
            // String.valueOf turns a missing reason into the text null, which reaches the default
            // NONE instead of making the switch throw.
            String reason = String.valueOf(certificate.getString(CertParameter.USAGE_DENIED_REASON));
            switch (reason) {
                case "expired": return LicenseStatus.EXPIRED;
                case "computer-limit": return LicenseStatus.OVER_COMPUTER_LIMIT;
                case "no-seat": return LicenseStatus.NO_SEAT;
                default: return LicenseStatus.NONE;
            }
        }
        Instant expires = certificate.getInstant(CertParameter.LICENSE_EXPIRES);
        return expires != null && Instant.now().isAfter(expires) ? LicenseStatus.EXPIRED : LicenseStatus.VALID;
    }

    public UsageToken getUsageToken() {
        return usageToken;
    }

    /** The edition of the seat the account holds, null without a seat. */
    public Edition getSeat() {
        String edition = certificate.getString(CertParameter.EDITION);
        // Edition.valueOf throws IllegalArgumentException when the text names no constant.
        return edition == null ? null : Edition.valueOf(edition);
    }

    @Override
    protected Edition grantedEdition() {
        Edition seat = getSeat();
        return seat == null ? Edition.NONE : seat;
    }

    public String getLicenseId() {
        return String.valueOf(certificate.getString(CertParameter.LICENSE_ID));
    }

    @Override
    public boolean isNonCommercial() {
        return certificate.isTrue(CertParameter.IS_NON_COMMERCIAL);
    }

    /**
     * No expiry instant means perpetual; getExpirationDate then returns null and the date check in
     * getStatus is skipped.
     */
    public boolean isPerpetual() {
        return certificate.getInstant(CertParameter.LICENSE_EXPIRES) == null;
    }

    public LocalDate getExpirationDate() {
        Instant expires = certificate.getInstant(CertParameter.LICENSE_EXPIRES);
        // The expiry instant is converted in UTC, so near midnight the date can differ from the
        // local one.
        return expires == null ? null : LocalDate.ofInstant(expires, ZoneOffset.UTC);
    }
}
