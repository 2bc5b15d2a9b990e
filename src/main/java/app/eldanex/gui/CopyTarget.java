package app.eldanex.gui;

import t3.utils.export.CopyMode;

/**
 * Where one database of a copy goes: the target database's name and how it is copied there.
 */
public class CopyTarget {

    private final String targetName;
    private final CopyMode copyMode;
    private final boolean applyToAll;

    /**
     * The three values are fixed here and never checked, so targetName may be null.
     */
    public CopyTarget(AppContext context, String targetName, CopyMode copyMode, boolean applyToAll) {
        this.targetName = targetName;
        this.copyMode = copyMode;
        this.applyToAll = applyToAll;
    }

    public String getTargetName() {
        return targetName;
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    /** The user chose the same copy mode for the remaining databases of the copy. */
    public boolean isApplyToAll() {
        return applyToAll;
    }
}
