package t3.tasks;

import java.util.List;
import java.util.UUID;

import t3.datacompare.CompareSettings;

/**
 * A saved compare: its name and settings (the two connections and what is compared), opened in the compare screen.
 */
public class DataCompareTask extends TaskDocument {

    public DataCompareTask(String name, CompareSettings settings) {
        super(name, settings);
    }

    public DataCompareTask getCompareConfig() {
        return this;
    }

    public CompareSettings getCompareSettings() {
        return getJob();
    }

    @Override
    public List<UUID> getConnectionIds() {
        return List.of(getCompareSettings().getSourceConnectionId(), getCompareSettings().getTargetConnectionId());
    }
}
