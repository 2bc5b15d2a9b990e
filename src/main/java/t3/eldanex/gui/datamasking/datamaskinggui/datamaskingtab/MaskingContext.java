package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.Optional;

import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * Masks the documents on their way to a target (a sink, a preview, an export) by the masking
 * rules, the masked field nodes of a field tree. What it does is logged through
 * {@link ActionLogger} while a logged run goes on, to the log destination when there is one.
 */
public class MaskingContext {

    private final Object target;
    private final List<MaskingNode> rules;
    private final Object logDestination;

    public MaskingContext(Object target, List<MaskingNode> rules, Object logDestination) {
        this.target = target;
        this.rules = rules;
        this.logDestination = logDestination;
    }

    /** What the masked documents are written to. */
    public Object getTarget() {
        return target;
    }

    /** The editor or writer the run log goes to, or null. */
    public Object getLogDestination() {
        return logDestination;
    }

    /** Masks the document in place by the rule of each field it has, and returns it. */
    public DocumentRecord mask(DocumentRecord record) {
        // A record with no id shows the text "null" in its log messages.
        String id = String.valueOf(record.getDocumentId());
        for (MaskingNode rule : rules) {
            String path = MaskedFieldsView.getPath(rule);
            DocumentElement element = record.getElement(path);
            // A rule whose field this document lacks is skipped with no log entry.
            if (element == null) {
                continue;
            }
            Optional<TypeMapping> mapping = findMapping(rule, element);
            // When no mapping exists for the value's type, the field counts as unmasked and is
            // always warned, whatever the warn flag says.
            if (mapping.isEmpty() || mapping.get().getMaskingMethod() == MaskingMethod.NOT_MASKED) {
                if (mapping.isEmpty() || mapping.get().isWarnWhenUnmasked()) {
                    ActionLogger.addWarning(LogMessage.withDocId("Field " + path + " of type " + element.getFieldType() + " left unmasked", id));
                }
                continue;
            }
            // Only REPLACE takes the transformation's "value"; SET_NULL, like any other method,
            // writes null.
            Object value = mapping.get().getMaskingMethod() == MaskingMethod.REPLACE ? mapping.get().getTransformation().get("value") : null;
            // A top-level field is written back through addField as a new element with the same
            // name and type. A nested field is changed in place.
            if (element.getParent() == null) {
                record.addField(new DocumentElement(element.getName(), element.getFieldType(), value));
            } else {
                element.setValue(value);
            }
            ActionLogger.addInfo(LogMessage.withDocId("Field " + path + ": " + mapping.get().getMaskingInfo(), id));
        }
        return record;
    }

    /** The mapping of the value's type; whole numbers of either size find each other's mapping. */
    private static Optional<TypeMapping> findMapping(MaskingNode rule, DocumentElement element) {
        Optional<TypeMapping> mapping = rule.findMappingByType(element.getFieldType());
        if (mapping.isEmpty() && element.getFieldType() == FieldType.INT32) {
            mapping = rule.findMappingByType(SourceCollection.resolveMongoType(element, true, true).getFieldType());
        }
        return mapping;
    }
}
