package t3.utils.tree;

import org.bson.Document;

import t3.utils.connman.ViewInfo;

/**
 * A view; its definition names the collection or view it reads from.
 */
public class ViewNode extends SelectableNode {

    public final ViewInfo definition;

    public ViewNode(ViewInfo definition, TreeNode parent, boolean placeholder) {
        // The definition must not be null, even for a placeholder, whose label becomes
        // PLACEHOLDER_NAME.
        super(definition.name, parent, placeholder);
        this.definition = definition;
    }

    /** The view's options as the server lists them (viewOn, pipeline, collation): what a copy creates it from. */
    public Document getDescriptor() {
        // Asks the server on each call, by the current name.
        return getConnection().getViewOptions(getDatabaseName(), getName());
    }

}
