package t3.utils.export.formatoptions;

import t3.utils.export.JsonFormat;

/**
 * How a JSON export writes its documents: the dialect, as one array or not, and with commas
 * between documents or not.
 */
public class JsonFormatOptions {

    public final JsonFormat jsonFormat;
    /**
     * Both flags start false; only the dialect is fixed when the options are made.
     */
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;

    public JsonFormatOptions(JsonFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }
}
