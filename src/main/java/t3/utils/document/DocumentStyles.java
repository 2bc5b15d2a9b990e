package t3.utils.document;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** The colours document views draw values in, one per field type; made once the display exists. */
public final class DocumentStyles {

    /**
     * DEFAULTS is filled when the class loads, but COLOURS only by initColours, so until then
     * getColour gives null for every type.
     */
    private static final Map<FieldType, RGB> DEFAULTS = new EnumMap<>(FieldType.class);
    private static final Map<FieldType, Color> COLOURS = new EnumMap<>(FieldType.class);

    static {
        DEFAULTS.put(FieldType.STRING, new RGB(0, 128, 0));
        DEFAULTS.put(FieldType.INT32, new RGB(0, 0, 192));
        DEFAULTS.put(FieldType.INT64, new RGB(0, 0, 192));
        DEFAULTS.put(FieldType.DOUBLE, new RGB(0, 0, 192));
        DEFAULTS.put(FieldType.DECIMAL128, new RGB(0, 0, 192));
        DEFAULTS.put(FieldType.BOOLEAN, new RGB(128, 0, 128));
        DEFAULTS.put(FieldType.DATE, new RGB(160, 80, 0));
        DEFAULTS.put(FieldType.OBJECT_ID, new RGB(128, 128, 128));
        DEFAULTS.put(FieldType.NULL, new RGB(128, 128, 128));
    }

    private DocumentStyles() {
    }

    public static void initColours(final Display display) {
        // Each call makes new Colors bound to that display and replaces the entries from an
        // earlier call.
        DEFAULTS.forEach((type, rgb) -> COLOURS.put(type, new Color(display, rgb)));
    }

    /** The colour of a value of the type, or null for the widget's own. */
    public static Color getColour(final FieldType type) {
        // Types without a default, such as ARRAY or OBJECT, always give null.
        return COLOURS.get(type);
    }
}
