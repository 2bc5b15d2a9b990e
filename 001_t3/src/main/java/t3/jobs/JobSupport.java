package t3.jobs;

import org.eclipse.swt.widgets.Label;

import t3.common.lic.LicenseState;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * Data masking in import and export jobs: whether the licence allows it, the sample limit while
 * it is only evaluated, and the masked-field count the tabs show.
 */
public final class JobSupport {

    /** Rows a masked sample import reads while masking is only evaluated. */
    public static final int MASKING_SAMPLE_SIZE = 1000;

    private JobSupport() {
    }

    public static boolean isDataMaskingAvailable() {
        return LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING);
    }

    public static boolean isMaskingAvailable() {
        return isDataMaskingAvailable();
    }

    public static boolean isDataMaskingAllowed() {
        return isDataMaskingAvailable();
    }

    public static boolean isDataMaskingEnabled() {
        return isDataMaskingAvailable();
    }

    public static boolean isMaskingInJobsEnabled() {
        return isDataMaskingAvailable();
    }

    /**
     * True when masking comes from a trial or evaluation licence: masked samples are then capped
     * at {@link #MASKING_SAMPLE_SIZE} rows.
     */
    public static boolean isMaskingSampleLimited() {
        LicenseState license = LicenseChecker.getLicenseState();
        return license.isTrial() || license.isEvaluation();
    }

    public static void showMaskedCount(Label label, int count) {
        label.setText(count == 0 ? "There are currently no masked fields"
            : count == 1 ? "There is currently 1 masked field"
            : "There are currently " + count + " masked fields");
    }

    public static void showMaskedFieldCount(Label label, int count) {
        showMaskedCount(label, count);
    }
}
