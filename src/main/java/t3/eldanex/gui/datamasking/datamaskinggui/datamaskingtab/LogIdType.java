package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which id a log message carries: none, a document's or a field's.
 */
public enum LogIdType {
    /**
     * MaskingContext builds its messages through LogMessage.withDocId, so they carry a document
     * id.
     */
    NONE, LOG_WITH_DOC_ID, LOG_WITH_FIELD_ID
}
