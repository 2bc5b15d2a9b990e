package t3.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.common.lic.LicenseState;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * Data masking in import and export jobs: whether the licence allows it, the sample limit while
 * it is only evaluated, and the masked-field count the tabs show.
 */
public final class JobSupport {

    /** Rows a masked sample import reads while masking is only evaluated. */
    public static final int MASKING_SAMPLE_SIZE = 1000;

    /**
     * Only static helpers, so no instances.
     */
    private JobSupport() {
    }

    public static boolean isDataMaskingAvailable() {
        // Every masking check in this class answers this one licence feature.
        return LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING);
    }

    /**
     * This and the next three checks are aliases and always give the same answer as
     * isDataMaskingAvailable.
     */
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
        // Both trial and evaluation licences cap the sample. The feature itself is not checked
        // here.
        LicenseState license = LicenseChecker.getLicenseState();
        return license.isTrial() || license.isEvaluation();
    }

    public static void showMaskedCount(Label label, int count) {
        // Wording covers 0, 1 and plural counts.
        label.setText(count == 0 ? "There are currently no masked fields"
            : count == 1 ? "There is currently 1 masked field"
            : "There are currently " + count + " masked fields");
    }

    /**
     * Alias of showMaskedCount.
     */
    public static void showMaskedFieldCount(Label label, int count) {
        showMaskedCount(label, count);
    }

    /** A sampled field as a map for a saved masking design: its name and its types with their counts. */
    public static Map<String, Object> serializeField(SourceCollection field) {
        // Types keep the getMongoTypes order. LinkedHashMap keeps the keys in insertion order, so
        // the saved map's layout is stable.
        List<Map<String, Object>> types = new ArrayList<>();
        for (MongoType type : field.getMongoTypes()) {
            Map<String, Object> t = new LinkedHashMap<>();
            // Stored as the enum constant name.
            t.put("type", type.getFieldType().name());
            t.put("count", type.getCount());
            types.add(t);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", field.getName());
        o.put("types", types);
        return o;
    }

    /** The field that {@link #serializeField} wrote, or null for no map. */
    public static SourceCollection deserializeField(Map source) {
        if (source == null) {
            return null;
        }
        // A missing "name" gives a field with a null name. A missing "types" gives a field with no
        // types.
        SourceCollection field = new SourceCollection((String) source.get("name"));
        for (Map t : (List<Map>) source.getOrDefault("types", List.of())) {
            // Any Number is accepted for the count and truncated by intValue. A missing count
            // throws NullPointerException.
            field.addMongoType(new MongoType(FieldType.fromString((String) t.get("type")), ((Number) t.get("count")).intValue()));
        }
        return field;
    }

    /**
     * Makes a masked sample document show what will be written: each field is typed again by the
     * value masking left in it (a nulled string field is then a null).
     */
    public static void prepare(DocumentRecord record) {
        // The converted fields are written back into the same record, so the record changes in
        // place.
        DocumentConverter.convert(DocumentConverter.convert(record)).getFields().forEach(record::addField);
    }

    /**
     * Before a job runs: tells the user when units have masked fields that the licence does not
     * let it mask, or masks only in a sample of MASKING_SAMPLE_SIZE documents.
     */
    public static void prepareForRun(Shell shell, List units) {
        // This counts units with at least one masked field, not the fields themselves. Items of
        // other types map to null and are skipped.
        long masked = ((List<Object>) units).stream().map(JobSupport::maskingOf)
            .filter(unit -> unit != null && unit.getMaskedFieldsView() != null && unit.getMaskedFieldsView().getMaskedFieldCount() > 0)
            .count();
        // Without masked fields there is nothing to tell the user.
        if (masked == 0) {
            return;
        }
        // The licence warning takes precedence. The sample note appears only when masking is
        // allowed. For example, 1 gives "1 unit" and 3 gives "3 units".
        if (!isDataMaskingAllowed()) {
            MessageDialogs.showWarning(shell, "Data masking", "The masked fields of " + masked + (masked == 1 ? " unit" : " units")
                + " are not masked: data masking is not available with the current license.");
        } else if (isMaskingSampleLimited()) {
            MessageDialogs.showInfo(shell, "Data masking", "While data masking is evaluated, masked units process only their first "
                + MASKING_SAMPLE_SIZE + " documents.");
        }
    }

    /**
     * checkJobs, checkSpecs, startJobs and validateUnits all only run prepareForRun.
     */
    public static void checkJobs(Shell shell, List specs) {
        prepareForRun(shell, specs);
    }

    public static void checkSpecs(Shell shell, List specs) {
        prepareForRun(shell, specs);
    }

    public static void startJobs(Shell shell, List specs) {
        prepareForRun(shell, specs);
    }

    public static void validateUnits(Shell shell, List units) {
        prepareForRun(shell, units);
    }

    /** The masking of an export unit or of an import unit's target. */
    private static MaskingUnit maskingOf(Object unit) {
        // ExportUnit is checked first. An ExportSpec gives its target's masking, and anything else
        // gives null.
        if (unit instanceof ExportUnit) {
            return ((ExportUnit) unit).getDataMaskingUnit();
        }
        return unit instanceof ExportSpec ? ((ExportSpec) unit).getTargetSpec().getMaskingConfig() : null;
    }
}
