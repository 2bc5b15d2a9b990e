package t3.utils.export.ui.wizard.option;

/** What a new export source is chosen from. */
public enum NewSourceType {
    /**
     * The chosen value is kept in ExportWizardState.newSourceType.
     */
    CONNECTION_TREE_ITEM, FIND_QUERY, AGGREGATE_QUERY
}
