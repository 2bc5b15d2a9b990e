/*
 * Checks that nothing is licensed without a valid licence. Keys signed by a freshly generated
 * Ed25519 key are refused, and the LicenceServerStandIn started for the class refuses sign-in, a
 * login code and a status refresh. The server's URL is placed in the system property
 * t3.licence.server before any test runs and removed after all of them. After each test the stored
 * licence and trial keys are set to null, the account is signed out and LicenseChecker is
 * refreshed, so no test sees the state another test left behind.
 */
package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.common.account.AccountSession;
import t3.common.account.LoginSession;
import t3.common.lic.feature.LicenseGate;
import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.store.LicenseStore;
import licence.LicenceServerStandIn;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

class LicenceCheckTest {

    private static LicenceServerStandIn server;

    @BeforeAll
    static void startServer() throws IOException {
        server = new LicenceServerStandIn();
        // Points the licence server setting at the local server for every test in the class.
        System.setProperty("t3.licence.server", server.url());
    }

    @AfterAll
    static void stopServer() {
        // The property is removed before the server closes, so code running later in the same JVM
        // finds no URL for a closed server.
        System.clearProperty("t3.licence.server");
        server.close();
    }

    @AfterEach
    void clearStore() {
        LicenseStore store = LicenseStore.getInstance();
        store.put(LicenseStore.LICENSE_KEY, null);
        store.put(LicenseStore.TRIAL_KEY, null);
        new AccountSession().signOut();
        // Refreshes the checker after the store has been emptied, so the next test starts from an
        // empty store rather than from the keys this test stored.
        LicenseChecker.refresh();
    }

    /** A well-formed key signed by a key that is not the licence authority's. */
    private static String forgedKey(String kind) throws Exception {
        // Builds the payload as newline-separated key=value fields, the same form the other tests
        // load with Properties. The dates run from 2000 to 2999, so the dates alone never make the
        // key invalid.
        byte[] payload = ("format=1\nkind=" + kind + "\ncustomer=Someone\nsubscription=true\nstarts=2000-01-01\n"
                + "expires=2999-01-01\neditions=ULTIMATE\n").getBytes(StandardCharsets.UTF_8);
        // A new key pair is made on each call, so the signature only verifies against that pair's
        // own public key.
        KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(pair.getPrivate());
        signature.update(payload);
        // The signature bytes follow the payload, and the whole is MIME Base64 encoded between the
        // BEGIN and END markers. The key is therefore well-formed and differs from a real one only
        // in its signer.
        return LicenseKeys.BEGIN + "\n" + Base64.getMimeEncoder().encodeToString(Arrays.concatenate(payload, signature.sign()))
                + "\n" + LicenseKeys.END;
    }

    @Test
    void withoutALicenceNoFeatureIsLicensed() {
        // The refresh comes first so the checker reads the store as it is now, with no key in it.
        LicenseChecker.refresh();
        assertFalse(LicenseChecker.getTrialLicense().isValid());
        assertFalse(LicenseChecker.getLicenseState().isValid());
        // Every feature is checked, and the feature name is the failure message so a failing
        // feature can be identified.
        for (LicenseFeature feature : LicenseFeature.values()) {
            assertFalse(LicenseChecker.hasFeature(feature), feature.name());
        }
        assertTrue(LicenseGate.isRestricted());
    }

    @Test
    void keysNotSignedByTheAuthorityAreRefused() throws Exception {
        String key = forgedKey("standalone");
        // A forged key makes parseLicense throw SecurityException. A blank key, once normalized,
        // instead parses to NoLicense, so a refused key and an absent key are told apart.
        assertThrows(SecurityException.class, () -> LicenseManager.getInstance().parseLicense(key));
        assertInstanceOf(NoLicense.class, LicenseManager.getInstance().parseLicense(LicenseKeys.normalize("  ")));

        // With forged keys in the store, refresh does not throw. Both the licence and the trial
        // fall back to NoLicense, and a feature stays locked.
        LicenseStore.getInstance().put(LicenseStore.LICENSE_KEY, key);
        LicenseStore.getInstance().put(LicenseStore.TRIAL_KEY, forgedKey("trial"));
        LicenseChecker.refresh();
        assertInstanceOf(NoLicense.class, LicenseChecker.getLicense());
        assertInstanceOf(NoLicense.class, LicenseChecker.getTrialLicense());
        assertFalse(LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING));
    }

    @Test
    void theLicenceServerRefusesSignInLoginCodeAndRefresh() {
        LoginSession login = new LoginSession();
        AccountSession session = new AccountSession();
        // startLogin returns a future. get waits up to 20 seconds and wraps the failure in
        // ExecutionException, whose cause message must report the server's HTTP 403.
        ExecutionException refused = assertThrows(ExecutionException.class,
                () -> session.startLogin(login).get(20, TimeUnit.SECONDS));
        assertTrue(refused.getCause().getMessage().contains("HTTP 403"));
        // The login code is refused the same way, and afterwards no account info exists.
        assertThrows(ExecutionException.class, () -> login.loginWithCode("123-456").get(20, TimeUnit.SECONDS));
        assertNull(session.getAccountInfo());

        // Even with an account token present, refreshStatus fails with IOException and the licence
        // state remains NoLicense.
        LicenseStore.getInstance().put(LicenseStore.ACCOUNT_TOKEN, "token");
        assertThrows(IOException.class, () -> LicenseManager.getInstance().refreshStatus());
        assertInstanceOf(NoLicense.class, LicenseManager.getInstance().getLicenseState());
    }
}
