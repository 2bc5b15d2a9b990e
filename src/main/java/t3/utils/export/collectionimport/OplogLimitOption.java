/*
 * Value option for the oplog limit, offered only while the panel's oplog replay option is
 * selected, on top of the base filter check.
 */
package t3.utils.export.collectionimport;

class OplogLimitOption extends RestoreValueOption { //--oplogLimit

    final RestoreOptionsPanel panel;

    OplogLimitOption(RestoreOptionsPanel panel, String name, String title, String description, boolean defaultValue) {
        super(panel, name, title, description, defaultValue);
        this.panel = panel;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && panel.oplogReplayOption.isSelected();
    }

}
