/*
 * Holds an export job of archive import units that loads mongodump archives into a target database
 * and collection, and runs it through the application's export-with-progress routine. A task comes
 * from an existing job, from a connection plus database and collection names (one
 * ArchiveImportUnit), or from a saved map in version 1 or version 2 layout. toMap always writes
 * version 2 with the job under "importJob", so a task saved here is read back through the version
 * 2 branch. The database and collection getters read the first unit's target, so they need a job
 * with at least one unit.
 */
package t3.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.task.schedule.JobType;
import t3.utils.CommandArgument;
import t3.utils.TextUtils2;
import t3.utils.connman.Connection;
import t3.utils.export.ExportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.state.StateHolder;

public final class BsonArchiveImportTask
  extends ExportJobTask
{
  private static final int VERSION = 2;
  private static final String TASK_TYPE_NAME = "BSONArchiveImportTask";
  
  public BsonArchiveImportTask(String name, ExportJob job)
  {
    super(name, job);
  }
  
  public BsonArchiveImportTask(String name, Connection connection, String databaseName, String collectionName)
  {
    // Starts from an empty job only to satisfy the superclass constructor; the real single-unit
    // job replaces it at the end of this constructor.
    this(name, new ExportJob(Collections.emptyList()));
    
    ArchiveImportUnit unit = new ArchiveImportUnit();
    // A null connection yields a target with a null connection id. Every unit built here inserts
    // documents with new ids.
    unit.setTarget(new ExportSource(connection != null ? connection.getId() : null, databaseName, collectionName, InsertionMode.ALWAYS_INSERT_WITH_NEW_ID));
    
    String trimmedDatabaseName = TextUtils2.trimToEmpty(databaseName);
    // The --db and --collection options are added only when the trimmed name is non-empty, so an
    // empty name leaves the option out.
    if (!trimmedDatabaseName.isEmpty()) {
      unit.getOptions().add(new CommandArgument("--db", trimmedDatabaseName));
    }
    String trimmedCollectionName = TextUtils2.trimToEmpty(collectionName);
    if (!trimmedCollectionName.isEmpty()) {
      unit.getOptions().add(new CommandArgument("--collection", trimmedCollectionName));
    }
    this.job = new ExportJob(Collections.singletonList(unit));
  }
  
  protected BsonArchiveImportTask(Map map)
  {
    super(map);
    
    // Unboxing fails with NullPointerException when "version" is absent, and the cast fails when
    // it is not an Integer.
    int version = ((Integer)map.get("version")).intValue();
    if (version == 1)
    {
      // Version 1 stored a single import unit with its connection and target next to it
      String connectionUuidString = (String)map.get("connectionUUID");
      Map<String, Object> importUnitMap = (Map)map.get("importUnit");
      // Without an "importUnit" entry no job is set here, which leaves whatever the superclass
      // constructor produced.
      if (importUnitMap != null)
      {
        ExportSpec providedImportUnit = ExportSpec.fromMap("BSONImportUnit", importUnitMap);
        
        // UUID.fromString throws when "connectionUUID" is null or malformed, so a version 1 map
        // with an import unit must carry a valid connection id.
        ExportSource source = new ExportSource(UUID.fromString(connectionUuidString), TextUtils2.trimToEmpty((String)map.get("targetDatabase")), TextUtils2.trimToEmpty((String)map.get("targetCollection")), InsertionMode.ALWAYS_INSERT_WITH_NEW_ID);
        
        providedImportUnit.setTarget(source);
        
        setJob(new ExportJob(Collections.singletonList(providedImportUnit)));
      }
    }
    else if (version == 2)
    {
      Map<String, Object> importJobMap = (Map)map.get("importJob");
      setJob(new ExportJob(importJobMap));
    }
    else
    {
      // Versions other than 1 and 2 are rejected rather than loaded partly.
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
  }
  
  @Override
  public JobType getJobType()
  {
    return JobType.BSON_ARCHIVE_IMPORT;
  }
  
  @Override
  public void registerTask()
  {
    TabManager.getInstance().openTableTab(this);
  }
  
  @Override
  public boolean canExecute(Shell shell)
  {
    // Passes 1 as the item count. canSchedule shows the same confirmation and differs only in the
    // execution kind.
    return JobExecutionConfirm.confirmArchiveImport(shell, 1, JobExecutionKind.JOB_EXECUTION);
  }
  
  @Override
  public boolean canSchedule(Shell shell)
  {
    return JobExecutionConfirm.confirmArchiveImport(shell, 1, JobExecutionKind.JOB_SCHEDULING);
  }
  
  @Override
  public void runJob(boolean fIncremental)
  {
    // Returns quietly when the superclass says the task cannot run, so no export is started.
    if (!canRun()) {
      return;
    }
    AppContext.getInstance().exportWithProgress(this.job, fIncremental);
  }
  
  @Override
  public String getSourceName()
  {
    return null;
  }
  
  public void setJob(ExportJob job)
  {
    this.job = job;
  }
  
  public ExportJob getJob()
  {
    return this.job;
  }
  
  public String getDatabaseName()
  {
    // Reads the first unit only; an empty unit list makes get(0) throw.
    return ((ExportSpec)this.job.getUnits().get(0)).getTargetSpec().getDatabaseName();
  }
  
  public String getCollectionName()
  {
    return ((ExportSpec)this.job.getUnits().get(0)).getTargetSpec().getCollectionName();
  }
  
  public BsonArchiveImportTask getOriginalImportTask()
  {
    return (BsonArchiveImportTask)super.getOriginal();
  }
  
  @Override
  public Task copy()
  {
    // The copy keeps the name and takes a copy produced by the job's own copy method.
    return new BsonArchiveImportTask(getName(), this.job.copy());
  }
  
  @Override
  public boolean hasPendingArchives()
  {
    // Stops at the first archive unit whose options are pending; units of any other kind are
    // skipped.
    for (ExportSpec path : (List<ExportSpec>)this.job.getUnits()) {
      if (((path instanceof ArchiveImportUnit)) && 
        ((ArchiveImportUnit)path).getOptions().isPending()) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String getDescription()
  {
    return "Import mongodump archive";
  }
  
  @Override
  public List getArchiveItems()
  {
    // Builds a new list holding only the ArchiveImportUnit entries, in the job's order.
    List<ArchiveImportUnit> items = new ArrayList();
    for (ExportSpec path : (List<ExportSpec>)this.job.getUnits()) {
      if ((path instanceof ArchiveImportUnit)) {
        items.add((ArchiveImportUnit)path);
      }
    }
    return items;
  }
  
  @Override
  public Map toMap()
  {
    Map<String, Object> map = super.toMap();
    // Always writes version 2. The connection UUID is added only when one is set; the version 2
    // branch of the map constructor does not read it.
    map.put("version", Integer.valueOf(2));
    if (getConnectionId() != null) {
      map.put("connectionUUID", getConnectionId().toString());
    }
    map.put("importJob", this.job.toMap());
    return map;
  }
  
  @Override
  public StateHolder createStateHolder()
  {
    return new BsonArchiveImportTaskState(this);
  }
  
  @Override
  public Task getOriginal()
  {
    return getOriginalImportTask();
  }
}
