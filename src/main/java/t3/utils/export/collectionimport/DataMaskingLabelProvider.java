/*
 * Renders the data masking column as a count of masked fields for each import entry, or as "N/A"
 * when the license checker reports neither a license nor an evaluation.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.lic.LicenseState;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.utils.LicenseChecker;
import t3.utils.TextUtils2;

class DataMaskingLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        LicenseState licenseState = LicenseChecker.getLicenseState();
        if (!LicenseChecker.getInstance().isLicensed() && !licenseState.isEvaluation()) {
            return "N/A";
        }

        ImportEntry ie = (ImportEntry) element;
        MaskedFieldsView maskedFields = ie.getDataMasking().getMaskedFieldsView();

        // An entry whose masking unit has no fields view yet counts as zero, as it does before any
        // sample has seeded one.
        if (maskedFields == null) {
            return "0 fields masked";
        }

        int fieldCount = maskedFields.getMaskedFieldCount();
        return fieldCount + " " + TextUtils2.pluralize("field", fieldCount) + " masked";
    }
}
