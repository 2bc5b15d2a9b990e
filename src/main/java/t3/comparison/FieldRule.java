/*
 * A single field selector: a field name plus a MatchType saying how that name is matched against
 * document paths. It converts to and from a versioned Map, and equality and hashing use both the
 * name and the match type.
 */
package t3.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class FieldRule {
    // The short field names below are looked up by name in registerAliases.
    // format version
    public static final int dv = 1;
    public String fieldName = "";
    // match type
    public MatchType ee = MatchType.ABSOLUTE_PATH;

    public FieldRule(String name, MatchType matchType) {
        this.fieldName = name;
        this.ee = matchType;
    }

    /**
     * Copies both values; FieldRuleList uses this to give each list its own rule objects.
     */
    public FieldRule(FieldRule rule) {
        this.fieldName = rule.fieldName;
        this.ee = rule.ee;
    }

    @Override
    public int hashCode() {
        return 31 * this.fieldName.hashCode() + this.ee.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof FieldRule)) {
            return false;
        } else {
            FieldRule other = (FieldRule)obj;
            return this.fieldName.equals(other.fieldName) && this.ee.equals(other.ee);
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("VERSION", 1);
        map.put("fieldName", this.fieldName);
        // Stored by enum name so that MatchType.valueOf in fromMap reads it back; an unknown name
        // there throws IllegalArgumentException.
        map.put("matchType", this.ee.name());
        return map;
    }

    public static FieldRule fromMap(Map map) {
        // The cast unboxes, so a map without VERSION fails with NullPointerException; any version
        // other than 1 returns null.
        int versionObj = (Integer)map.get("VERSION");
        if (versionObj == 1) {
            String name = (String)map.get("fieldName");
            MatchType matchType = MatchType.valueOf((String)map.get("matchType"));
            return new FieldRule(name, matchType);
        } else {
            return null;
        }
    }

    public static void registerAliases(XStream xs) {
        try {
            xs.aliasField("dM", FieldRule.class, FieldRule.class.getDeclaredField("dv").getName());
            xs.aliasField("ex", FieldRule.class, FieldRule.class.getDeclaredField("ee").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }

    }
}
