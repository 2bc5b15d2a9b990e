/*
 * An ordered, mutable list of FieldRule objects that decides whether a document path is covered by
 * any rule. The copying constructors and fromMapList build new FieldRule instances, while
 * getFieldList and iterator expose the internal list itself, so changes made through them alter
 * this object. matchesPath tries the rules in order and stops at the first hit.
 */
package t3.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.document.DocumentElement;

public class FieldRuleList implements Iterable {
    // rules; the field name is looked up by name in registerAliases
    private List ef = new ArrayList();

    public FieldRuleList() {
    }

    public FieldRuleList(FieldRuleList source) {
        // A null source gives an empty list instead of failing.
        if (source == null) {
        } else {
            Iterator iterator = source.iterator();

            while(iterator.hasNext()) {
                FieldRule fieldRule = (FieldRule)iterator.next();
                this.add(new FieldRule(fieldRule));
            }

        }
    }

    public FieldRuleList(List source) {
        if (source == null) {
        } else {
            Iterator iterator = source.iterator();

            while(iterator.hasNext()) {
                FieldRule fieldRule = (FieldRule)iterator.next();
                this.add(new FieldRule(fieldRule));
            }

        }
    }

    public List getFieldList() {
        return this.ef;
    }

    public List toMapList() {
        List mapList = new ArrayList();
        Iterator iterator = this.ef.iterator();

        while(iterator.hasNext()) {
            FieldRule item = (FieldRule)iterator.next();
            mapList.add(item.toMap());
        }

        return mapList;
    }

    /**
     * Each map goes through FieldRule.fromMap, and the List constructor then copies the results
     * once more.
     */
    public static FieldRuleList fromMapList(List mapList) {
        List fieldRules = new ArrayList();
        Iterator iterator = mapList.iterator();

        while(iterator.hasNext()) {
            Map map = (Map) iterator.next();
            FieldRule rule = FieldRule.fromMap(map);
            fieldRules.add(rule);
        }

        return new FieldRuleList(fieldRules);
    }

    public FieldRule get(int index) {
        return (FieldRule)this.ef.get(index);
    }

    public void removeAt(int index) {
        this.ef.remove(index);
    }

    public void add(FieldRule rule) {
        this.ef.add(rule);
    }

    public boolean isEmpty() {
        return this.ef.isEmpty();
    }

    public int size() {
        return this.ef.size();
    }

    public void clear() {
        this.ef.clear();
    }

    /**
     * Matches by identity, not equals, and removes only the first such entry; a rule that is equal
     * but not the same object stays.
     */
    public void remove(Object obj) {
        for(int i = 0; i < this.ef.size(); ++i) {
            if (this.ef.get(i) == obj) {
                this.ef.remove(i);
                break;
            }
        }

    }

    public boolean matches(DocumentElement element) {
        // A null element matches nothing; otherwise only its path is checked.
        if (element == null) {
            return false;
        } else {
            String path = element.getPath();
            return this.matchesPath(path);
        }
    }

    /**
     * Checks the path against the rules; ANY_OCCURRENCE rules match the field name as a whole dot-separated segment anywhere in the path.
     */
    public boolean matchesPath(String path) {
        Iterator iterator = this.ef.iterator();

        while(true) {
            while(iterator.hasNext()) {
                FieldRule rule = (FieldRule)iterator.next();
                // The whole field name must fill one dot-separated segment. For rule id and path
                // a.uid.id, the first hit at index 3 is preceded by u, so the search moves on to
                // index 6, which is preceded by a dot and ends the path, and that matches. For
                // path a.ids the only hit is followed by s, so the rule fails.
                if (rule.ee == MatchType.ANY_OCCURRENCE) {
                    boolean extractedLevelFieldName;

                    int pathIndex = -1;
                    do {
                        // Starting one past the last hit moves the search forward, and the first
                        // pass, from -1, begins at index 0.
                        pathIndex += 1;
                        pathIndex = path.indexOf(rule.fieldName, pathIndex);
                        if (pathIndex == -1) {
                            break;
                        }

                        boolean prefixMatch = pathIndex == 0 || path.charAt(pathIndex - 1) == '.';
                        extractedLevelFieldName = pathIndex + rule.fieldName.length() >= path.length() || path.charAt(pathIndex + rule.fieldName.length()) == '.';
                        extractedLevelFieldName = prefixMatch && extractedLevelFieldName;
                    } while(!extractedLevelFieldName);

                    // pathIndex is still -1 only when the break ran, meaning there is no
                    // whole-segment occurrence.
                    if (pathIndex != -1) {
                        return true;
                    }
                } else if (rule.fieldName.equals(path)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public Iterator iterator() {
        return this.ef.iterator();
    }

    public static void registerAliases(XStream xs) {
        try {
            xs.aliasField("ey", FieldRuleList.class, FieldRuleList.class.getDeclaredField("ef").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }

    }
}
