/*
 * Builds a TrialLicense from a properties text and checks that a trial whose dates lie wholly in
 * the past is EXPIRED and one wholly in the future is NOT_YET_VALID.
 */
package t3.common.lic.trial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import t3.common.lic.LicenseStatus;

class TrialLicenseTest {

    private static TrialLicense trial(String starts, String expires) throws IOException {
        Properties key = new Properties();
        key.load(new StringReader("format=1\nkind=trial\nstarts=" + starts + "\nexpires=" + expires + "\n"));
        return new TrialLicense(key);
    }

    @Test
    void aTrialOutsideItsDatesIsRefused() throws IOException {
        // The fixed years 2001 and 2999 keep both results true whatever today's date is.
        assertEquals(LicenseStatus.EXPIRED, trial("2001-01-01", "2001-01-31").getStatus());
        assertEquals(LicenseStatus.NOT_YET_VALID, trial("2999-01-01", "2999-01-31").getStatus());
    }
}
