package t3.common.lic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.lic.account.License;
import t3.common.lic.core.UsageToken;
import t3.common.lic.standalone.LicenseDetails;
import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.store.LicenseStore;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic2.CertParameter;
import t3.common.lic2.UsageCertificate;

/**
 * Reads the licences kept in the licence store, checking every signature on each read, and
 * renews them at the licence server. Whatever cannot be read or verified counts as no licence.
 */
public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private final LicenseStore store = LicenseStore.getInstance();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** An administrator sets the system property t3.licence.managed to forbid importing keys. */
    public boolean isManagedByAdministrator() {
        // Boolean.getBoolean is true only when the property is "true", in any case; unset or any
        // other value gives false.
        return Boolean.getBoolean("t3.licence.managed");
    }

    /** The stored standalone licence key, or NoLicense. */
    public LicenseState getInstalledLicense() {
        String key = store.get(LicenseStore.LICENSE_KEY);
        try {
            // Any parse failure, a bad signature (SecurityException) included, is caught here and
            // reads as NoLicense.
            return key == null ? new NoLicense() : LicenseDetails.parse(key);
        } catch (RuntimeException e) {
            Logger.warn("The stored license key cannot be used: {}", e.getMessage());
            return new NoLicense();
        }
    }

    /** The stored trial, or NoLicense. */
    public LicenseState getTrialLicense() {
        String key = store.get(LicenseStore.TRIAL_KEY);
        try {
            return key == null ? new NoLicense() : TrialLicense.parse(key);
        } catch (RuntimeException e) {
            Logger.warn("The stored trial cannot be used: {}", e.getMessage());
            return new NoLicense();
        }
    }

    public boolean isTrialExtended() {
        LicenseState trial = getTrialLicense();
        // Anything but a readable trial, NoLicense included, counts as not extended.
        return trial instanceof TrialLicense && ((TrialLicense) trial).isExtended();
    }

    /** A trial can be extended once. */
    public boolean canExtendTrial() {
        LicenseState trial = getTrialLicense();
        // Without a stored, readable trial there is nothing to extend, so this is false.
        return trial instanceof TrialLicense && !((TrialLicense) trial).isExtended();
    }

    /**
     * Asks the licence server to extend the stored trial and stores the extended trial it sends,
     * once its signature is checked.
     */
    public void extendTrial() throws IOException {
        String key = store.get(LicenseStore.TRIAL_KEY);
        if (key == null) {
            throw new IOException("There is no trial to extend");
        }
        // The reply is decoded as UTF-8 and checked before it replaces the stored trial; any
        // failed check leaves the old trial stored.
        String extended = new String(LicenseServer.post("trial/extend", Map.of("trial", key)), StandardCharsets.UTF_8);
        try {
            // A readable trial that isn't marked extended is refused too; this IOException is not
            // caught by the catch below.
            if (!TrialLicense.parse(extended).isExtended()) {
                throw new IOException("The license server sent no extended trial");
            }
        } catch (RuntimeException e) {
            throw new IOException("The license server sent an unusable trial", e);
        }
        // Stored normalized; LicenseKeys.read normalizes again when it is read back.
        store.put(LicenseStore.TRIAL_KEY, LicenseKeys.normalize(extended));
    }

    /**
     * An empty key gives NoLicense. A key not signed by the licence authority throws
     * SecurityException; one of an unknown kind or format throws IllegalArgumentException.
     */
    public LicenseState parseLicense(String key) {
        if (key == null || key.isEmpty()) {
            return new NoLicense();
        }
        return LicenseDetails.parse(key);
    }

    public void removeLicense() {
        // A null value removes the entry from the store.
        store.put(LicenseStore.LICENSE_KEY, null);
    }

    public void storeLicenseKey(String key) {
        store.put(LicenseStore.LICENSE_KEY, key);
    }

    public boolean isFromNewerVersion(String key) {
        return LicenseKeys.isFromNewerVersion(key);
    }

    /** The signed-in account's licence from its stored usage certificate, or NoLicense. */
    public LicenseState getLicenseState() {
        String certificate = store.get(LicenseStore.USAGE_CERTIFICATE);
        // Both the certificate and the account token must be stored; removing the token alone is
        // enough to lose the licence.
        if (certificate == null || store.get(LicenseStore.ACCOUNT_TOKEN) == null) {
            return new NoLicense();
        }
        try {
            // The stored form is base64. Bad base64 throws IllegalArgumentException, which is
            // caught below like a failed signature check.
            UsageCertificate usage = UsageCertificate.read(Base64.getDecoder().decode(certificate), LicenseKeys.authority());
            return usage.isTrue(CertParameter.HAS_LICENSE) ? new License(usage) : new NoLicense();
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.warn("The stored usage certificate cannot be used: {}", e.getMessage());
            return new NoLicense();
        }
    }

    /** The usage token of the account's licence, null without one. */
    public UsageToken getUsageToken() {
        LicenseState state = getLicenseState();
        return state instanceof License ? ((License) state).getUsageToken() : null;
    }

    /**
     * Fetches a new usage certificate for the signed-in account. Only a certificate signed by the
     * licence authority is stored; a refusal or any other reply throws and keeps the old one.
     */
    public void refreshStatus() throws IOException {
        String token = store.get(LicenseStore.ACCOUNT_TOKEN);
        if (token == null) {
            throw new IOException("No account is signed in");
        }
        byte[] reply = LicenseServer.post("license/status", Map.of("token", token));
        try {
            UsageCertificate usage = UsageCertificate.read(reply, LicenseKeys.authority());
            // What is stored is the verified certificate's own encoding, in base64, as
            // getLicenseState expects it.
            store.put(LicenseStore.USAGE_CERTIFICATE, Base64.getEncoder().encodeToString(usage.getEncoded()));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException("The license server sent an unusable certificate", e);
        }
    }
}
