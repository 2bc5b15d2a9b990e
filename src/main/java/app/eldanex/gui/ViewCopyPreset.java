package app.eldanex.gui;

import t3.utils.tree.ViewNode;

/**
 * One view of a paste and the name it gets in the target database.
 */
public class ViewCopyPreset {

    public final ViewNode view;
    /**
     * Target name as given; no check is made on it here.
     */
    public final String targetName;

    public ViewCopyPreset(ViewNode view, String targetName) {
        this.view = view;
        this.targetName = targetName;
    }
}
