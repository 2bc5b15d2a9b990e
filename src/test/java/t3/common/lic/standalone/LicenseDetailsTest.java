/*
 * Builds LicenseDetails from a properties text that holds fixed format, kind and editions lines
 * plus lines added by each test. The test checks how an expiry date in the past is reported for a
 * subscription key and for a perpetual key.
 */
package t3.common.lic.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import t3.common.lic.LicenseStatus;
import t3.utils.Edition;

class LicenseDetailsTest {

    private static LicenseDetails details(String text) throws IOException {
        Properties key = new Properties();
        // The prefix lists the PRO and ULTIMATE editions. If a test's text repeats a key,
        // Properties keeps the later value.
        key.load(new StringReader("format=1\nkind=standalone\neditions=PRO,ULTIMATE\n" + text));
        return new LicenseDetails(key);
    }

    @Test
    void anEndedSubscriptionIsExpiredAndEndedUpdatesDoNotCoverThisVersion() throws IOException {
        LicenseDetails subscription = details("subscription=true\nexpires=2001-01-01\n");
        assertEquals(LicenseStatus.EXPIRED, subscription.getStatus());
        assertTrue(subscription.isExpired());
        // For the expired subscription, edition() gives NONE, while getEdition() still returns
        // ULTIMATE from the editions line.
        assertEquals(Edition.NONE, subscription.edition());
        assertEquals(Edition.ULTIMATE, subscription.getEdition());

        LicenseDetails perpetual = details("subscription=false\nexpires=2001-01-01\n");
        // The same past date without a subscription gives UPDATES_EXPIRED instead of EXPIRED.
        assertEquals(LicenseStatus.UPDATES_EXPIRED, perpetual.getStatus());
    }
}
