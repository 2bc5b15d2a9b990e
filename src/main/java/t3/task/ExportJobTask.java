package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.ExportJob;
import t3.utils.export.imports.ExportSpec;

/**
 * A saved task that runs an import job; its connections are the targets of the job's units.
 */
public abstract class ExportJobTask extends Task {

    protected ExportJob job;

    /**
     * The job goes to the base and into this field, so getJob here returns the same object the
     * base holds.
     */
    protected ExportJobTask(String name, ExportJob job) {
        super(name, job);
        this.job = job;
    }

    /**
     * A task read from a map leaves job null here.
     */
    protected ExportJobTask(Map map) {
        super(map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <J> J getJob() {
        return (J) job;
    }

    /**
     * The target connection of the first unit, or null.
     */
    public UUID getConnectionId() {
        List<UUID> ids = getConnectionIds();
        return ids.isEmpty() ? null : ids.get(0);
    }

    @Override
    public List<UUID> getConnectionIds() {
        List<UUID> ids = new ArrayList<>();
        for (Object unit : job.getUnits()) {
            // Units that are not ExportSpec, or lack a target spec or connection id, are skipped,
            // so the list may be empty.
            if (unit instanceof ExportSpec && ((ExportSpec) unit).getTargetSpec() != null
                && ((ExportSpec) unit).getTargetSpec().getConnectionId() != null) {
                ids.add(((ExportSpec) unit).getTargetSpec().getConnectionId());
            }
        }
        return ids;
    }
}
