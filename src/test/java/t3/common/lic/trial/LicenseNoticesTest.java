/*
 * Checks the licence notices. LicenseNotifier.update fills a DefaultCommandHandler with one Label
 * per notice and hides the area when there is none. Commands.forExpiry gives a notice only for a
 * licence that ends within the given number of days. Trial licences are built from properties text
 * with dates relative to today, so the results do not depend on the calendar date. The SWT test
 * needs a Display, and its shell is disposed in finally.
 */
package t3.common.lic.trial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.util.Properties;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.common.lic.LicenseNotifier;
import t3.common.lic.LicenseState;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.eldanex.gui.commands.Commands;
import t3.eldanex.gui.commands.DefaultCommandHandler;
import t3.utils.Edition;

class LicenseNoticesTest {

    private static TrialLicense trial(LocalDate starts, LocalDate expires) throws IOException {
        Properties key = new Properties();
        // LocalDate.toString gives the ISO yyyy-MM-dd form used by the key's date fields.
        key.load(new StringReader("format=1\nkind=trial\nstarts=" + starts + "\nexpires=" + expires + "\n"));
        return new TrialLicense(key);
    }

    private static String[] texts(DefaultCommandHandler area) {
        Control[] lines = area.getChildren();
        String[] texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Every child of the area is cast to Label, so any other kind of control would throw
            // ClassCastException.
            texts[i] = ((Label) lines[i]).getText();
        }
        return texts;
    }

    @Test
    void theNotificationAreaShowsAnUnusableLicenceAndClearsOnceItIsValid() throws IOException {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            DefaultCommandHandler area = new DefaultCommandHandler(shell, 0);
            LocalDate today = LocalDate.now();
            // A trial that ended yesterday, shown with edition NONE, must give exactly one line
            // mentioning Expired and leave the area visible.
            new LicenseNotifier(Edition.NONE, "9.1", trial(today.minusDays(60), today.minusDays(1))).update(area);
            assertEquals(1, texts(area).length);
            assertTrue(texts(area)[0].contains("Expired"), texts(area)[0]);
            assertTrue(area.getVisible());

            // This state only has to report UPDATES_EXPIRED. Its visitor result is null, and the
            // notice must name the version 9.1 passed to the notifier.
            LicenseState notForThisVersion = new LicenseState() {
                @Override
                public Object accept(LicenseVisitor visitor) {
                    return null;
                }

                @Override
                public LicenseStatus getStatus() {
                    return LicenseStatus.UPDATES_EXPIRED;
                }
            };
            new LicenseNotifier(Edition.NONE, "9.1", notForThisVersion).update(area);
            assertEquals(1, texts(area).length);
            assertTrue(texts(area)[0].contains("version 9.1"), texts(area)[0]);

            // The same area is reused with a valid trial and edition ULTIMATE. update must remove
            // the earlier line and hide the area.
            new LicenseNotifier(Edition.ULTIMATE, "9.1", trial(today, today.plusDays(30))).update(area);
            assertEquals(0, texts(area).length);
            assertFalse(area.getVisible());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aLicenceEndingWithinTheDaysGetsItsNoticeOthersNone() throws IOException {
        LocalDate today = LocalDate.now();
        // The trial ends in 10 days and 10 is within 90, so a notice is given with the end date
        // and the day count.
        assertEquals("Your trial ends on " + today.plusDays(10) + " (in 10 days).",
                Commands.forExpiry(trial(today.minusDays(5), today.plusDays(10)), 90).getText());
        // The trial ends in 91 days, beyond the 90-day window, so no notice is given.
        assertNull(Commands.forExpiry(trial(today, today.plusDays(91)), 90));
        // The trial ended yesterday, so it gets no expiry notice even though that is within 90
        // days.
        assertNull(Commands.forExpiry(trial(today.minusDays(30), today.minusDays(1)), 90));
        // forLicense gives no notice for NoLicense.
        assertNull(Commands.forLicense(new t3.common.lic.NoLicense()));
    }
}
