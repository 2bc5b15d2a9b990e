/*
 * Users-and-roles restore option, offered only when the base filter allows it, the panel supports
 * users restore and oplog replay is not selected; with OplogReplayOption this keeps the two
 * mutually exclusive.
 */
package t3.utils.export.collectionimport;

class RestoreUsersOption extends RestoreOption {   //--restoreDbUsersAndRoles

    final RestoreOptionsPanel panel;

    RestoreUsersOption(RestoreOptionsPanel panel, String name, String title, String description, boolean defaultValue) {
        super(panel, name, title, description, defaultValue);
        this.panel = panel;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && panel.supportsUsersRestore() && !panel.oplogReplayOption.isSelected();
    }
    
}
