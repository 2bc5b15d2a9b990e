package t3.utils.datamodel;

/**
 * One equality of a join: a column of the left dataset equals a column of the right one.
 */
public class JoinCondition {

    private final String leftColumn;
    private final String rightColumn;

    /**
     * Holds only column names; the join or node that holds the condition says which datasets they
     * belong to.
     */
    public JoinCondition(String leftColumn, String rightColumn) {
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    public String getLeftColumn() {
        return leftColumn;
    }

    public String getRightColumn() {
        return rightColumn;
    }
}
