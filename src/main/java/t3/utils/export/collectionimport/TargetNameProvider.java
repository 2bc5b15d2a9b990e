package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.export.ExportHelper;
import t3.utils.export.imports.ExportSpec;

/**
 * Provides the target connection and name information of a JsonImportTab.
 * Without a target connection, the name is blank and a prompt to choose a target is offered.
 */
class TargetNameProvider implements ExportHelper {

    final JsonImportTab tab;

    TargetNameProvider(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDescription() {
        // Empty without a target; the placeholder text is then shown instead.
        if (this.tab.targetConnection == null) {
            return "";
        }
        final List jobSpecs = tab.buildSourceEntries();
        if (jobSpecs.isEmpty()) {
            return "";
        }
        // Only the first source is shown as the target name.
        final ExportSpec spec = (ExportSpec) jobSpecs.get(0);
        return spec.getTargetName();
    }

    @Override
    public String getTargetName() {
        String targetName = null;
        if (this.tab.targetConnection != null) {
            targetName = this.tab.targetConnection.getConnectionEntry().getName();
        }
        return targetName;
    }

    @Override
    public String getMissingTargetMessage() {
        if (this.tab.targetConnection == null) {
            return "Select target connection";
        }
        return null;
    }
}
