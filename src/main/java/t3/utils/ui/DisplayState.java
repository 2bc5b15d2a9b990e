package t3.utils.ui;

/** Where a table was scrolled to and which rows were selected, to put back after a reload. */
public final class DisplayState {

    private final int topIndex;
    private final int[] selection;

    public DisplayState(final int topIndex, final int[] selection) {
        this.topIndex = topIndex;
        // Copied in and out so that no caller can change the stored rows. The selection must not
        // be null.
        this.selection = selection.clone();
    }

    /**
     * The row index shown at the top.
     */
    public int getTopIndex() {
        return topIndex;
    }

    public int[] getSelection() {
        return selection.clone();
    }
}
