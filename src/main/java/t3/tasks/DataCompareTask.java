package t3.tasks;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.datacompare.CompareSettings;
import t3.datacompare.gui.DataCompareTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * A saved compare: its name and settings (the two connections and what is compared), opened in the compare screen.
 */
public class DataCompareTask extends TaskDocument {

    public DataCompareTask(String name, CompareSettings settings) {
        super(name, settings);
    }

    public DataCompareTask getCompareConfig() {
        // Returns this task itself.
        return this;
    }

    public CompareSettings getCompareSettings() {
        return getJob();
    }

    @Override
    public List<UUID> getConnectionIds() {
        // List.of throws NullPointerException on a null element, so both connection ids must be
        // set.
        return List.of(getCompareSettings().getSourceConnectionId(), getCompareSettings().getTargetConnectionId());
    }

    /** No import or export units: the compare screen tells of nothing first. */
    @Override
    public void checkLicense(Shell shell) {
    }

    /** Run from the Tasks tab behind the licence gate of the compare screen. */
    @Override
    public boolean canExecute(Shell shell) {
        return LicenseChecker.checkFeature(shell, LicenseFeature.COMPARE_AND_SYNC);
    }

    /** Shows the compare in its tab and compares, while the licence has compare. */
    @Override
    public void runJob(boolean incremental) {
        // Without the feature, a run does nothing and tells no one; only canExecute shows the
        // check.
        if (LicenseChecker.hasFeature(LicenseFeature.COMPARE_AND_SYNC)) {
            run();
        }
    }

    private void run() {
        // The next line casts the selected tab's control to DataCompareTab, so this call must
        // leave the compare tab selected.
        TabManager.getInstance().openDataCompareTab(this);
        ((DataCompareTab) AppContext.getInstance().getTabFolder().getSelectedTab().getControl()).compare();
    }
}
