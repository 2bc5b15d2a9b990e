/*
 * Holds a BsonFolderImportTab's saved state as a version-1 map of type "BsonFolderImportTab";
 * restoring it builds a new tab from that map and the given context.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

public
class BsonFolderImportTabDescriptor extends StateHolder {
    public BsonFolderImportTabDescriptor() {
    }

    public BsonFolderImportTabDescriptor( Map<String, Object> map ) {
        super( map );
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonFolderImportTab";
    }

    public BsonFolderImportTab createTab(StateReader context ) {
        return new BsonFolderImportTab( this, context );
    }

    @Override
    public Stateful restore(StateReader context ) {
        return createTab(context);
    }
}
