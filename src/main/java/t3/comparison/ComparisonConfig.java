package t3.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.maps.MapChecks;
import t3.utils.text.TextEscapers;

/**
 * Configuration object for comparing two collections.
 * This config defines how documents should be matched between source and target collections,
 * which fields to compare or ignore, and the batch size for processing.
 */
public class ComparisonConfig {
    // The short field names below are looked up by name in registerAliases.
    // configuration format version
    private static final int dv = 1;

    // default match fields
    public static final FieldRuleList dw = new FieldRuleList();
    // default batch size
    public static final int dx = 1000;
    // default float tolerance
    public static final double dy = 0.000001;

    static {
        // The default match rule is the "_id" field with match type N_A. This list is a shared
        // static and is never copied when returned.
        dw.add(new FieldRule("_id", MatchType.N_A));
    }

    // source collection config
    private final CollectionConfig dz;
    // target collection config
    private final CollectionConfig dA;
    // match on id
    private boolean dB = true;

    // match fields
    private FieldRuleList dC;
    // compare mode
    private CompareMode dD = CompareMode.ALL_FIELDS;
    // comparison fields
    private FieldRuleList dE;
    // ignored fields
    private FieldRuleList dF;
    // batch size
    private int dG;

    // numbers equal
    private boolean dH;
    // compare floats with tolerance
    private boolean dI;
    // float comparison tolerance
    private double dJ;
    // treat null as missing
    private boolean dK;

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldRuleList matchFields, CompareMode compareMode, FieldRuleList comparisonFields, FieldRuleList ignoredFields) {
        this.dz = sourceConfig;
        this.dA = targetConfig;
        this.dB = matchOnId;
        // Null lists become empty lists so the setters, which clear and refill in place, never
        // meet null.
        this.dC = matchFields != null ? matchFields : new FieldRuleList();
        this.dD = compareMode;
        this.dE = comparisonFields != null ? comparisonFields : new FieldRuleList();
        this.dF = ignoredFields != null ? ignoredFields : new FieldRuleList();
        // These constructors leave float tolerance off with a tolerance of 0.0, not the default
        // held in dy. Only fromMap falls back to dy.
        this.dG = dx;
        this.dH = false;
        // Null values are treated as missing unless a later constructor or the setter changes
        // this.
        this.dK = true;
    }

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldRuleList matchFields, CompareMode compareMode, FieldRuleList comparisonFields, FieldRuleList ignoredFields, int batchSize, boolean numbersEqual, boolean compareFloatsWithTolerance, double floatComparisonTolerance){
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
        this.dG = batchSize;
        this.dH = numbersEqual;
        this.dI = compareFloatsWithTolerance;
        this.dJ = floatComparisonTolerance;
    }

    /**
     * Full constructor with all configuration parameters.
     */
    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldRuleList matchFields, CompareMode compareMode, FieldRuleList comparisonFields, FieldRuleList ignoredFields, int batchSize, boolean numbersEqual, boolean compareFloatsWithTolerance, double floatComparisonTolerance, boolean treatNullAsMissing) {
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance);
        this.dK = treatNullAsMissing;
    }

    /**
     * Creates a deep copy of this configuration
     * @return a new ComparisonConfig with copied values
     */
    public ComparisonConfig copy() {
        return fromMap(toMap());
    }

    /**
     * Creates a ComparisonConfig from its Map representation.
     *
     * @param map a non-null map containing configuration fields
     * @return a new ComparisonConfig instance
     * @throws IllegalStateException if required fields are missing from the map
     */
    public static ComparisonConfig fromMap(Map map) throws IllegalStateException {
        Set missingFields = MapChecks.missingKeys(Sets.newHashSet("VERSION", "sourceCollectionConfig", "targetCollectionConfig"), map);
        if (!missingFields.isEmpty()) {
            throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
        }
        // VERSION must be stored as an Integer. Any other type fails this cast with a
        // ClassCastException.
        int versionObj = (Integer)map.get("VERSION");
        FieldRuleList fieldList_compare = null;
        FieldRuleList fieldList_id = null;
        FieldRuleList fieldList_excludeCompare = null;
        String batchSizeStr = null;
        String numbersEqualStr = null;
        String compareFloatsWithToleranceStr = null;
        String floatComparisonToleranceStr = null;
        boolean treatNullAsMissing = true;
        // Only version 1 reads the optional fields. Under any other version every option below
        // falls back to its default.
        if (versionObj == 1) {
            fieldList_compare = FieldRuleList.fromMapList((List)map.get("matchFields"));
            fieldList_id = FieldRuleList.fromMapList((List)map.get("comparisonFields"));
            fieldList_excludeCompare = FieldRuleList.fromMapList((List)map.get("ignoredFields"));
            batchSizeStr = (String)map.get("batchSize");
            numbersEqualStr = (String)map.get("numbersEqual");
            compareFloatsWithToleranceStr = (String)map.get("compareFloatsWithTolerance");
            floatComparisonToleranceStr = (String)map.get("floatComparisonTolerance");
        }
        if (fieldList_compare == null) {
            // This copies the default rule rather than sharing it, so edits to the loaded config
            // do not change the static default.
            fieldList_compare = new FieldRuleList(dw);
        }
        if (fieldList_id == null) {
            fieldList_id = new FieldRuleList();
        }
        if (fieldList_excludeCompare == null) {
            fieldList_excludeCompare = new FieldRuleList();
        }
        int batchSize;
        if (batchSizeStr == null) {
            batchSize = dx;
        } else {
            try {
                // A batch size that does not parse falls back to 1000 instead of failing the load.
                // For example, "abc" gives 1000.
                batchSize = Integer.parseInt(batchSizeStr);
            } catch (NumberFormatException e) {
                batchSize = dx;
            }
        }
        boolean numbersEqual;
        if (numbersEqualStr == null) {
            numbersEqual = false;
        } else {
            // Only the exact lowercase string "true" enables this. "TRUE" or "yes" give false.
            numbersEqual = numbersEqualStr.equals("true");
        }
        boolean compareFloatsWithTolerance;
        if (compareFloatsWithToleranceStr == null) {
            compareFloatsWithTolerance = false;
        } else {
            compareFloatsWithTolerance = compareFloatsWithToleranceStr.equals("true");
        }
        double floatComparisonTolerance;
        if (floatComparisonToleranceStr == null) {
            floatComparisonTolerance = dy;
        } else {
            try {
                // An unparsable tolerance falls back to dy, which is 0.000001.
                floatComparisonTolerance = Double.parseDouble(floatComparisonToleranceStr);
            } catch (NumberFormatException ex) {
                floatComparisonTolerance = dy;
            }
        }
        // Unlike the other options, this flag is stored as a Boolean, not a string. It is read
        // only when present and non-null.
        if (map.get("treatNullAsMissing") != null) {
            treatNullAsMissing = (Boolean)map.get("treatNullAsMissing");
        }

        ComparisonConfig config = new ComparisonConfig(
                CollectionConfig.fromMap((Map)map.get("sourceCollectionConfig")),
                CollectionConfig.fromMap((Map)map.get("targetCollectionConfig")),
                map.containsKey("matchOnId") ? (Boolean)map.get("matchOnId") : true,
                fieldList_compare,
                CompareMode.fromString((String)map.get("compareMode")),
                fieldList_id,
                fieldList_excludeCompare,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                floatComparisonTolerance
        );
        // This is set after construction because the 11-argument constructor always leaves the
        // flag true.
        config.setTreatNullAsMissing(treatNullAsMissing);
        return config;
    }

    /**
     * Converts this config to a map representation.
     *
     * @return a map containing all configuration fields
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("VERSION", dv);
        map.put("sourceCollectionConfig", this.dz.toMap());
        map.put("targetCollectionConfig", this.dA.toMap());
        map.put("matchOnId", this.dB);
        map.put("matchFields", this.dC.toMapList());
        map.put("compareMode", this.dD.toString());
        map.put("comparisonFields", this.dE.toMapList());
        map.put("ignoredFields", this.dF.toMapList());
        // Numeric and flag options are written as strings, matching the string parsing in fromMap.
        // Changing their types here needs the same change there.
        map.put("batchSize", dG+"");
        map.put("numbersEqual", dH ? "true" : "false");
        map.put("compareFloatsWithTolerance", dI ? "true" : "false");
        map.put("floatComparisonTolerance", dJ+"");
        map.put("treatNullAsMissing", dK);
        return map;
    }

    /**
     * Returns the source collection configuration.
     *
     * @return the source CollectionConfig
     */
    public CollectionConfig getSourceConfig() {
        return dz;
    }

    /**
     * Returns the target collection configuration.
     * @return the target CollectionConfig
     */
    public CollectionConfig getTargetConfig() {
        return dA;
    }

    public boolean isMatchOnId() {
        return dB;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.dB = matchOnId;
    }

    public FieldRuleList getActiveMatchFields() {
        // When matching on id, the shared static default list is returned. Changes made through it
        // affect every config.
        if (dB) {
            return dw;
        } else {
            return dC;
        }
    }

    /**
     * Returns the list of fields used to match documents between source and target collections.
     * @return the fields used for document matching
     */
    public FieldRuleList getMatchFields() {
        return dC;
    }

    /**
     * Returns a human-readable description of the active match fields.
     * @return comma-separated string of match field names
     */
    public String describeMatchFields() {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (FieldRule field : (Iterable<FieldRule>) getActiveMatchFields()) {
            if (!isFirst) builder.append(", ");
            builder.append(TextEscapers.LABEL_TEXT.escape(field.fieldName));
            isFirst = false;
        }
        return builder.toString();
    }

    /**
     * Sets the list of fields used to match documents.
     * @param matchFields the new match fields to use
     */
    public void setMatchFields(FieldRuleList matchFields) {
        // The list is refilled in place, so holders of the old reference see the new contents.
        // Passing this config's own list clears it first and leaves it empty.
        this.dC.clear();
        for (FieldRule field : (Iterable<FieldRule>) matchFields) {
            this.dC.add(field);
        }
    }

    /**
     * Returns the comparison mode (all fields vs specific fields).
     * @return the CompareMode enum value
     */
    public CompareMode getCompareMode() {
        return dD;
    }

    public void setCompareMode(CompareMode compareMode) {
        this.dD = compareMode;
    }

    public FieldRuleList getComparisonFields() {
        return dE;
    }

    /**
     * Returns a human-readable description of which fields to compare.
     * @return description of comparison fields or ignored fields based on compare mode
     */
    public String describeComparisonFields() {

        // Any mode other than ALL_FIELDS and SPECIFIC_FIELDS is described through the
        // ignored-fields list.
        if (getCompareMode() == CompareMode.ALL_FIELDS) {
            return "All Fields";
        } else {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            FieldRuleList fields = null;
            if (dD == CompareMode.SPECIFIC_FIELDS) {
                fields = this.dE;
            } else {
                fields = this.dF;
                builder.append("All fields, except: ");
            }
            for (FieldRule field : (Iterable<FieldRule>) fields) {
                if (!isFirst) builder.append(", ");
                builder.append(TextEscapers.LABEL_TEXT.escape(field.fieldName));
                // Only ANY_OCCURRENCE rules are marked, which tells them apart from exact-path
                // rules in the description.
                if (field.ee == MatchType.ANY_OCCURRENCE) {
                    builder.append(" (any)");
                }
                isFirst = false;
            }
            return builder.toString();
        }
    }

    /**
     * Sets the list of fields to compare when compareMode is SPECIFIC_FIELDS.
     * @param comparisonFields the fields to compare
     */
    public void setComparisonFields(FieldRuleList comparisonFields) {
        // The list is refilled in place, as in setMatchFields.
        this.dE.clear();
        for (FieldRule field : (Iterable<FieldRule>) comparisonFields) {
            this.dE.add(field);
        }
    }

    public FieldRuleList getIgnoredFields() {
        return dF;
    }

    public void setIgnoredFields(FieldRuleList ignoredFields) {
        // The list is refilled in place, as in setMatchFields.
        this.dF.clear();
        for (FieldRule field : (Iterable<FieldRule>) ignoredFields) {
            this.dF.add(field);
        }
    }

    public int getBatchSize() {
        return dG;
    }

    public void setBatchSize(int batchSize) {
        this.dG = batchSize;
    }

    /**
     * Returns the numbersEqual setting.
     * @return true if numbersEqual is enabled
     */
    public boolean isNumbersEqual() {
        return dH;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.dH = numbersEqual;
    }

    /**
     * Returns the setting on whether to compare floating-point numbers with tolerance.
     * @return true if floats should be compared with the configured tolerance
     */
    public boolean isCompareFloatsWithTolerance() {
        return dI;
    }

    public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) {
        this.dI = compareFloatsWithTolerance;
    }

    /**
     * Returns the tolerance value for floating-point comparisons.
     * @return the tolerance threshold for float comparison
     */
    public double getFloatComparisonTolerance() {
        return dJ;
    }

    public void setFloatComparisonTolerance(double floatComparisonTolerance) {
        this.dJ = floatComparisonTolerance;
    }

    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.dK = treatNullAsMissing;
    }

    public boolean isTreatNullAsMissing() {
        return dK;
    }

    public boolean isAlwaysValid() {
        return true;
    }

    /**
     * Compares this config with another object for equality.
     * Compares the collection configs, compare mode, field lists, batch size and numbersEqual setting.
     *
     * @param o the object to compare with
     * @return true if these configuration fields are equal
     */
    @Override
    public boolean equals(Object o) {
        // Equality covers the collection configs, mode, the three rule lists in order, batch size
        // and numbersEqual. The other flags and the tolerance are ignored.
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            ComparisonConfig that = (ComparisonConfig)o;
            if(this.dz != null) {
                if(!this.dz.equals(that.dz)) {
                    return false;
                }
            } else if(that.dz != null) {
                return false;
            }

            if(this.dA != null) {
                if(!this.dA.equals(that.dA)) {
                    return false;
                }
            } else if(that.dA != null) {
                return false;
            }

            if(this.dD != that.dD) {
                return false;
            }
            if (dC == null) {
                return that.dC == null;
            } else {
                if (that.dC == null) {
                    return false;
                } else {
                    if (dC.size() != that.dC.size()) {
                        return false;
                    }
                    for (int i = 0; i < dC.size(); i++) {
                        if (dC.get(i).equals(that.dC.get(i)) == false) {
                            return false;
                        }
                    }
                }
            }
            if (dE == null) {
                return that.dE == null;
            } else {
                if (that.dE == null) {
                    return false;
                } else {
                    if (dE.size() != that.dE.size()) {
                        return false;
                    }
                    for (int i = 0; i < dE.size(); i++) {
                        if (dE.get(i).equals(that.dE.get(i)) == false) {
                            return false;
                        }
                    }
                }
            }
            if (dF == null) {
                return that.dF == null;
            } else {
                if (that.dF == null) {
                    return false;
                } else {
                    if (dF.size() != that.dF.size()) {
                        return false;
                    }
                    for (int i = 0; i < dF.size(); i++) {
                        if (dF.get(i).equals(that.dF.get(i)) == false) {
                            return false;
                        }
                    }
                }
            }

            if(this.dG != that.dG) {
                return false;
            }
            if(this.dH != that.dH) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so equal configs give equal hashes.
        int result = 31 * (dz != null ? dz.hashCode() : 0) + (dA != null ? dA.hashCode() : 0);
        result = 31 * result + dD.hashCode();
        for (FieldRule matchField : (Iterable<FieldRule>) dC) {
            result = 31 * result + (matchField != null ? matchField.hashCode() : 0);
        }
        for (FieldRule compareField : (Iterable<FieldRule>) dE) {
            result = 31 * result + (compareField != null ? compareField.hashCode() : 0);
        }
        for (FieldRule excludeField : (Iterable<FieldRule>) dF) {
            result = 31 * result + (excludeField != null ? excludeField.hashCode() : 0);
        }
        result = 31 * result + dG;
        result = 31 * result + (dH ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ComparisonConfigData{sourceCollectionConfig=" + this.dz + ", targetCollectionConfig=" + this.dA + '}';
    }

    /**
     * Registers XStream field aliases for this class.
     *
     * @param xs the XStream instance to configure
     */
    public static void registerAliases(XStream xs) {
        try {
            xs.aliasField("dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dv").getName());
            xs.aliasField("dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dw").getName());
            xs.aliasField("dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dx").getName());
            xs.aliasField("dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dy").getName());
            xs.aliasField("dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dz").getName());
            xs.aliasField("dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dA").getName());
            xs.aliasField("dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dB").getName());
            xs.aliasField("dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dC").getName());
            xs.aliasField("dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dD").getName());
            xs.aliasField("dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dE").getName());
            xs.aliasField("dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dF").getName());
            xs.aliasField("dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dG").getName());
            xs.aliasField("dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dH").getName());
            xs.aliasField("dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dI").getName());
            xs.aliasField("ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dJ").getName());
            xs.aliasField("eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("dK").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }

    }
}
