/*
 * Base for every node in the connection tree. Each node knows its parent, and the connection and
 * colour are found by walking up the parents until one supplies them. A node without a parent must
 * override getConnection. isContainer defaults to false and loadChildren does nothing unless
 * overridden.
 */
package t3.utils.tree;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import t3.utils.connman.Connection;

public abstract class TreeNode {

    private Color color = null;

    public abstract TreeNode getParentNode();

    public Connection getConnection() {
        return getParentNode().getConnection();
    }

    // falls back to the parent's colour when none is set on this node
    public Color getColor() {
        if (color == null && getParentNode() != null) {
            return getParentNode().getColor();
        }
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public abstract String getName();

    public boolean isContainer() {
        return false;
    }

    public void loadChildren(Consumer callback, boolean force) {
    }

    @Override
    public String toString() {
        return getName();
    }

}
