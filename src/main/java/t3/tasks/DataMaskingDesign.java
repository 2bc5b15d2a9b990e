package t3.tasks;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * A saved data masking configuration (TabManager opens its tab again). It keeps the
 * configuration's map form.
 */
public class DataMaskingDesign extends TaskDocument {

    public DataMaskingDesign(String name, MaskingUnitFactory configuration) {
        // The map form is stored, not the configuration object; getMaskingConfig rebuilds from it.
        super(name, configuration.toMap());
    }

    public MaskingUnitFactory getMaskingConfig() {
        // Rebuilt from the stored map on every call.
        return MaskingUnitFactory.fromMap(this.<Map>getJob());
    }

    @Override
    public List<UUID> getConnectionIds() {
        UUID id = getMaskingConfig().getConnectionId();
        // With no id the list is empty, since List.of rejects null.
        return id == null ? List.of() : List.of(id);
    }

    /** No import or export units: the masking tab's Run tells of nothing first. */
    @Override
    public void checkLicense(Shell shell) {
    }

    /** Run from the Tasks tab behind the licence gate of the masking tab. */
    @Override
    public boolean canExecute(Shell shell) {
        return LicenseChecker.checkFeature(shell, LicenseFeature.DATA_MASKING);
    }

    /** Masks the configuration's collections on its open connection, while the licence has data masking. */
    @Override
    public void runJob(boolean incremental) {
        // Without the feature, a run does nothing and tells no one; only canExecute shows the
        // check.
        if (LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING)) {
            run(incremental);
        }
    }

    private void run(boolean incremental) {
        AppContext.getInstance().saveMaskingConfig(getMaskingConfig().toUnitFactory(), List.of(), incremental);
    }
}
