package t3.tasks;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;

import app.eldanex.gui.AppContext;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.jobs.JobSupport;
import t3.scheduling.Schedule;
import t3.utils.export.ExportJob;
import t3.utils.settings.Settings;

/**
 * A task kept for later: the job an import, export or migration tab built, under the name the
 * user gave it. Saving writes it to tasks/&lt;kind&gt;/&lt;name&gt;.xml in the settings folder;
 * {@link #load(Path)} reads it back for TabManager to open its tab again.
 */
public abstract class TaskDocument {

    /**
     * One shared instance for every kind, configured once in the static block below.
     */
    private static final XStream XSTREAM = new XStream();

    static {
        // Security setup first, so only the types allowed next can be read back.
        XStream.setupDefaultSecurity(XSTREAM);
        // Wildcards cover the program's own packages and the BSON types kept inside saved jobs.
        XSTREAM.allowTypesByWildcard(new String[] {"t3.**", "app.eldanex.**", "org.bson.**"});
        XSTREAM.allowTypes(new Class[] {CopyOnWriteArrayList.class, TreeSet.class, UUID.class, Pair.class});
        // the JDK's concurrent lists and tree sets (a recurring schedule's days) can't be read by reflection (module
        // java.base): kept as plain collections
        XSTREAM.registerConverter(new CollectionConverter(XSTREAM.getMapper(), CopyOnWriteArrayList.class));
        XSTREAM.registerConverter(new CollectionConverter(XSTREAM.getMapper(), TreeSet.class));
    }

    private final String name;
    /**
     * Fixed at construction; schedule is the only field that can change later.
     */
    private final Object job;
    /**
     * XStream writes every non-transient field, so the schedule is saved with the task.
     */
    private Schedule schedule;

    protected TaskDocument(String name, Object job) {
        this.name = name;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    /**
     * The job as the tab built it.
     */
    @SuppressWarnings("unchecked")
    public <J> J getJob() {
        return (J) job;
    }

    /**
     * When the program's own scheduler runs the saved task; null for none.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public TaskDocument getJobHolder() {
        return this;
    }

    public <J> J toExportJob() {
        return getJob();
    }

    /**
     * Kind and name: the key of the saved file, and of the tab TabManager keeps for it.
     */
    public Pair<String, String> getPath() {
        // Keyed by simple class name, so two kinds can save the same name without clashing.
        return new Pair<>(getClass().getSimpleName(), name);
    }

    /**
     * The saved connections the task needs; none unless the kind knows them.
     */
    public List<UUID> getConnectionIds() {
        return Collections.emptyList();
    }

    /**
     * Before a run from the Tasks tab, the licence notice of the tabs' Run: masked units the licence leaves unmasked.
     * Kinds whose job is no import or export job override it.
     */
    public void checkLicense(Shell shell) {
        // toExportJob must yield an ExportJob; kinds with another job override this.
        JobSupport.prepareForRun(shell, this.<ExportJob>toExportJob().getUnits());
    }

    /**
     * Before a run from the Tasks tab: the confirmation of the tabs' Run (a gated kind's licence check).
     */
    public boolean canExecute(Shell shell) {
        // The confirmation is given the number of units in the job.
        return JobExecutionConfirm.confirm(shell, this.<ExportJob>toExportJob().getUnits().size(), JobExecutionKind.JOB_EXECUTION);
    }

    /**
     * Runs the saved job, from Run in the Tasks tab or when its schedule is due: an import or export job runs as the
     * tabs' Run runs it, in the main window's operations.
     */
    public void runJob(boolean incremental) {
        // Kinds whose job is not an ExportJob override this.
        AppContext.getInstance().exportWithProgress(toExportJob(), incremental);
    }

    public Path getFile() {
        // Renaming a kind's class moves its folder, so files saved under the old name are not
        // found. The name is URL-encoded so a separator in it cannot leave the folder; for
        // example, "a/b c" becomes "a%2Fb+c.xml".
        return Settings.getFolder().resolve("tasks").resolve(getClass().getSimpleName())
            .resolve(URLEncoder.encode(name, StandardCharsets.UTF_8) + ".xml");
    }

    /**
     * Writes the task to its file, replacing the one saved before under the same name. Returns
     * false when it cannot be written.
     */
    public boolean save() {
        Path file = getFile();
        try {
            Files.createDirectories(file.getParent());
            // Writing to a sibling .tmp file first leaves the earlier save whole if writing fails
            // partway.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                XSTREAM.toXML(this, out);
            }
            // Replaces any earlier save under the same name; the move is not requested as atomic.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException | LinkageError e) {
            Logger.error(e, "Could not save the task to {}", file);
            return false;
        }
    }

    /**
     * Reads a saved task back; a type that XStream cannot reach on this Java (an error, not an exception) is a
     * failed read too.
     */
    public static TaskDocument load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A file holding another type throws ClassCastException, which is not turned into an
            // IOException.
            return (TaskDocument) XSTREAM.fromXML(in);
        } catch (LinkageError e) {
            // Wrapped so callers handle a type that cannot be reached like any other failed read.
            throw new IOException(e);
        }
    }
}
