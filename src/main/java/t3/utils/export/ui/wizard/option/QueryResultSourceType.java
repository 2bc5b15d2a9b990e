package t3.utils.export.ui.wizard.option;

/** Which documents of an open collection tab are exported. */
public enum QueryResultSourceType {
    /**
     * Each constant matches one of the QuerySources entries in ExportWizardState.
     */
    ENTIRE_COLLECTION, CURRENT_QUERY, CURRENT_QUERY_RESULT, SELECTED_DOCUMENTS
}
