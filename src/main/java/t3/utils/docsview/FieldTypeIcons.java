/*
 * Maps each document field type to the icon key the grids and field lists draw, and hands out the
 * image from the icon registry. The table is fixed when the class loads, and it is the only place
 * where a type is tied to an icon.
 */
package t3.utils.docsview;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.document.FieldType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * The icon of each field type, as the grids and field lists show it.
 */
public final class FieldTypeIcons {

    /**
     * Map.ofEntries throws when a key repeats, so a field type listed twice fails as soon as the
     * class loads. Copying into an EnumMap gives lookups indexed by the enum.
     */
    private static final Map<FieldType, IconKey> ICONS = new EnumMap<>(Map.ofEntries(
            Map.entry(FieldType.DOUBLE, IconKey.iconNumber),
            Map.entry(FieldType.STRING, IconKey.iconString),
            Map.entry(FieldType.OBJECT, IconKey.iconObject),
            Map.entry(FieldType.ARRAY, IconKey.iconArray),
            Map.entry(FieldType.BINARY, IconKey.iconBinary),
            Map.entry(FieldType.OBJECT_ID, IconKey.iconId),
            Map.entry(FieldType.BOOLEAN, IconKey.iconBool),
            Map.entry(FieldType.DATE, IconKey.iconDate),
            Map.entry(FieldType.NULL, IconKey.iconNull),
            Map.entry(FieldType.REGEX, IconKey.iconRegex),
            Map.entry(FieldType.DB_POINTER, IconKey.iconDBRef),
            Map.entry(FieldType.CODE, IconKey.iconCode),
            Map.entry(FieldType.SYMBOL, IconKey.iconSymbol),
            Map.entry(FieldType.CODE_WITH_SCOPE, IconKey.iconCodePlus),
            Map.entry(FieldType.INT32, IconKey.iconInt32),
            Map.entry(FieldType.TIMESTAMP, IconKey.iconTimestamp),
            Map.entry(FieldType.INT64, IconKey.iconInt64),
            Map.entry(FieldType.DECIMAL128, IconKey.iconDecimal128),
            Map.entry(FieldType.MIN_KEY, IconKey.iconMinKey),
            Map.entry(FieldType.MAX_KEY, IconKey.iconMaxKey),
            Map.entry(FieldType.MULTIPLE, IconKey.multipleTypes)));

    /**
     * The class only has static members, so it is never instantiated.
     */
    private FieldTypeIcons() {
    }

    /** The type's icon; types without one of their own (undefined) get the "other" icon. */
    public static Image getIcon(FieldType type) {
        // Any type missing from the table, for example FieldType.UNDEFINED, falls back to the
        // iconOther key.
        return IconRegistry.getImage(ICONS.getOrDefault(type, IconKey.iconOther));
    }
}
