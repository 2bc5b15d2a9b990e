/*
 * Holds, for one value type seen in a field, how a masking run treats values of that type:
 * MaskingContext.mask reads the method, takes the replacement from the transformation's "value"
 * key when the method is REPLACE, and warns of an unmasked value when the flag is set. The type
 * and method are fixed at creation, so the masking panel changes a field's masking by building a
 * new mapping. toMap and fromMap carry it through a saved configuration, where
 * TransformationParser keeps only the "value" key of the transformation.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.docsview.FieldTypeIcons;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoType;

/**
 * How the values of one type of a field are masked: the method, its transformation (the
 * replacement value) and whether a value of this type left unmasked is warned of in the run log.
 */
public class TypeMapping {

    private final MongoType mongoType;
    private final MaskingMethod maskingMethod;
    private Map<String, Object> transformation = new LinkedHashMap<>();
    /**
     * Only read by MaskingContext.mask when the method is NOT_MASKED; a field whose type has no
     * mapping at all is warned of regardless of any flag.
     */
    private boolean warnWhenUnmasked;

    private TypeMapping(MongoType mongoType, MaskingMethod maskingMethod, boolean warnWhenUnmasked) {
        this.mongoType = mongoType;
        this.maskingMethod = maskingMethod;
        this.warnWhenUnmasked = warnWhenUnmasked;
    }

    public static TypeMapping create(MongoType mongoType, MaskingMethod maskingMethod, boolean warnWhenUnmasked) {
        return new TypeMapping(mongoType, maskingMethod, warnWhenUnmasked);
    }

    public MongoType getMongoType() {
        return mongoType;
    }

    public MaskingMethod getMaskingMethod() {
        return maskingMethod;
    }

    public Map<String, Object> getTransformation() {
        return transformation;
    }

    public void setTransformation(Map<String, Object> transformation) {
        this.transformation = transformation;
    }

    public boolean isWarnWhenUnmasked() {
        return warnWhenUnmasked;
    }

    public void setWarnWhenUnmasked(boolean warnWhenUnmasked) {
        this.warnWhenUnmasked = warnWhenUnmasked;
    }

    /** The method as the field tree shows it, with the replacement value of a REPLACE. */
    public String getMaskingInfo() {
        // For example, REPLACE with value "xxx" gives Replace with "xxx", and SET_NULL gives Set
        // to null, from the enum's label.
        return maskingMethod == MaskingMethod.REPLACE ? maskingMethod + " with \"" + transformation.get("value") + "\""
            : maskingMethod.toString();
    }

    public Image getIcon() {
        return FieldTypeIcons.getIcon(mongoType.getFieldType());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", mongoType.getFieldType().name());
        map.put("count", mongoType.getCount());
        map.put("maskingMethod", maskingMethod.name());
        map.put("transformation", transformation);
        map.put("warnWhenUnmasked", warnWhenUnmasked);
        return map;
    }

    public static TypeMapping fromMap(Map source) {
        // The count is read as any Number and narrowed to int, so a count saved as a long or a
        // double still loads.
        MongoType type = new MongoType(FieldType.fromString((String) source.get("type")), ((Number) source.get("count")).intValue());
        // A missing method name becomes NOT_MASKED, and a missing or non-Boolean flag becomes
        // false.
        TypeMapping mapping = new TypeMapping(type, MaskingMethod.fromString((String) source.get("maskingMethod")),
            Boolean.TRUE.equals(source.get("warnWhenUnmasked")));
        // The saved map must have a "transformation" entry, since parse calls containsKey on it;
        // only its "value" key is carried over.
        mapping.setTransformation(TransformationParser.parse((Map) source.get("transformation")));
        return mapping;
    }
}
