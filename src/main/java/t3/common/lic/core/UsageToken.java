package t3.common.lic.core;

import java.time.Duration;
import java.time.Instant;

import t3.common.lic2.CertParameter;
import t3.common.lic2.UsageCertificate;

/**
 * The time limits of an account's usage certificate. A missing limit counts as already passed.
 */
public class UsageToken {

    private final UsageCertificate certificate;

    public UsageToken(UsageCertificate certificate) {
        this.certificate = certificate;
    }

    private Instant get(CertParameter parameter) {
        Instant instant = certificate.getInstant(parameter);
        // Instant.MIN makes a missing limit count as passed: the token is expired and the warning
        // is due.
        return instant == null ? Instant.MIN : instant;
    }

    /** Negative once the certificate has expired. */
    public Duration getRemaining() {
        // A token expiring in two hours gives PT2H; one that expired two hours ago gives PT-2H.
        return Duration.between(Instant.now(), get(CertParameter.TOKEN_EXPIRES));
    }

    public boolean isExpired() {
        return getRemaining().isNegative();
    }

    public boolean needsWarning() {
        return Instant.now().isAfter(get(CertParameter.WARN_USER_AFTER));
    }
}
