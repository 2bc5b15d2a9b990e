/*
 * Supplies the target chooser with the panel's import description and target name, reading the
 * panel on each call so a changed target shows at the next refresh.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.ExportHelper;
import t3.utils.export.imports.ArchiveImportUnit;

class TargetInfoProvider2 implements ExportHelper {

    final RestoreOptionsPanel panel;

    TargetInfoProvider2(RestoreOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getDescription() {
        ArchiveImportUnit opts = panel.getExportOptions();
        // No selected source gives an empty description.
        if (opts == null) {
            return "";
        }
        return opts.describe();
    }

    @Override
    public String getTargetName() {
        // Exactly one of this and the next method returns null: the name when no target is set,
        // the message when one is.
        return panel.targetConnection != null ? panel.targetConnection.getConnectionEntry().getName() : null;
    }

    @Override
    public String getMissingTargetMessage() {
        return panel.targetConnection == null ? "Select target connection" : null;
    }
}
