/*
 * Holds a saved compare: the source and target connections by saved-connection id, plus the
 * comparison configuration, all fixed at construction and only read back.
 */
package t3.datacompare;

import java.util.UUID;

import t3.comparison.ComparisonConfig;

/**
 * A saved compare: the source and target saved connections and what is compared between them.
 */
public class CompareSettings {
    /**
     * Null when no connection was selected for that side on the compare screen when the compare
     * was saved.
     */
    private final UUID sourceConnectionId;
    private final UUID targetConnectionId;
    private final ComparisonConfig comparisonConfig;

    public CompareSettings(UUID sourceConnectionId, UUID targetConnectionId, ComparisonConfig comparisonConfig) {
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
        this.comparisonConfig = comparisonConfig;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public ComparisonConfig getComparisonConfig() {
        return comparisonConfig;
    }
}
