package t3.utils.sqlexport.model;

import t3.utils.document.FieldType;

/** Shared type values of sampled collections. */
public final class MongoTypes {

    /** The type taken when none was detected: values are handled as text. */
    public static final MongoType DEFAULT_TYPE = new MongoType(FieldType.STRING, 0);

    /**
     * Holds constants only, so there are no instances.
     */
    private MongoTypes() {
    }
}
