/*
 * Oplog replay option, offered only when the base filter allows it, the panel supports oplog
 * replay and user restore is not selected.
 */
package t3.utils.export.collectionimport;

class OplogReplayOption extends RestoreOption { //--oplogReplay

    final RestoreOptionsPanel panel;

    OplogReplayOption(RestoreOptionsPanel panel, String name, String title, String description, boolean defaultValue) {
        super(panel, name, title, description, defaultValue);
        this.panel = panel;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && panel.supportsOplogReplay() && !panel.restoreUsersOption.isSelected();
    }

}
