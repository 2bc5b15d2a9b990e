package t3.tasks;

import t3.utils.export.ExportJob;

/**
 * A saved export: the export tab's job (ExportTab.loadTask opens it again).
 */
public class ExportTask extends TaskDocument {

    public ExportTask(String name, Object job) {
        super(name, job);
    }

    /**
     * The export job the task keeps.
     */
    @Override
    public ExportJob getJob() {
        // The generic cast is checked at this return, so a job that is not an ExportJob throws
        // ClassCastException here.
        return super.getJob();
    }

    public static ExportTask of(String name, Object job) {
        return new ExportTask(name, job);
    }

    /**
     * The task the tab loads.
     */
    public TaskDocument getSource() {
        return this;
    }
}
