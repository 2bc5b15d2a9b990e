/*
 * Holds one collection of a paste: the source node, the copy action, the insertion mode, the
 * target's name and whether the copy is marked for sync.
 */
package app.eldanex.gui;

import t3.utils.export.CopyAction;
import t3.utils.export.InsertionMode;
import t3.utils.tree.CollectionNode;

/**
 * One collection of a paste: the source and how it is copied.
 */
public class CollectionCopyPreset {

    public final CollectionNode source;
    public final CopyAction action;
    public final InsertionMode insertionMode;
    public final String targetName;
    /**
     * Only stored here; the code that runs the copy reads it.
     */
    public final boolean markAsSync;

    public CollectionCopyPreset(CollectionNode source, CopyAction action, InsertionMode insertionMode, String targetName,
            boolean markAsSync) {
        this.source = source;
        this.action = action;
        this.insertionMode = insertionMode;
        this.targetName = targetName;
        this.markAsSync = markAsSync;
    }
}
