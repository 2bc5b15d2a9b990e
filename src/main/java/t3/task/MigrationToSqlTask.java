/*
 * Wraps a MigrationJob that moves data into SQL, so the task can be opened in a tab, confirmed,
 * run or scheduled, and saved. The static factories construct and then initialize; the public
 * constructor assigns the job without calling initialize. toMap writes a version 1 map with the
 * job under "migrationToSqlJob". toRecord stores that map plus the source and target connection
 * details in a MigrationToSqlTaskState, and the private record constructor reverses it. Connection
 * validity and the pending-table check both depend on flags of the job: whether it requires a
 * connection and whether it is partial.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.feature.LicenseGate;
import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.task.schedule.JobType;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationJob;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;

public final class MigrationToSqlTask
  extends Task
{
  private static final int VERSION = 1;
  private final MigrationJob migrationJob;
  private static final String TASK_TYPE_NAME = "MigrationToSqlTask";
  
  public static MigrationToSqlTask create(String name, MigrationJob migration)
  {
    MigrationToSqlTask task = new MigrationToSqlTask(name, migration);
    
    task.initialize();
    return task;
  }
  
  /**
   * Unlike create, this constructor does not call initialize.
   */
  public MigrationToSqlTask(String name, MigrationJob migration)
  {
    super(name);
    
    this.migrationJob = migration;
  }
  
  static MigrationToSqlTask fromMap(Map map)
  {
    MigrationToSqlTask task = new MigrationToSqlTask(map);
    task.initialize();
    return task;
  }
  
  private MigrationToSqlTask(Map map)
  {
    super(map);
    // A missing "version" fails on unboxing. Only version 1 is read; any other value throws.
    int version = ((Integer)map.get("version")).intValue();
    if (version == 1)
    {
      Map<String, Object> m = (Map)map.get("migrationToSqlJob");
      this.migrationJob = MigrationJob.fromMap(m);
    }
    else
    {
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
  }
  
  @Override
  public JobType getJobType()
  {
    return JobType.MIGRATION_TO_SQL;
  }
  
  private MigrationToSqlTask(MigrationToSqlTaskState record, StateReader reader)
  {
    // Restores the task from its stored map, then re-attaches the connection details; an absent
    // key passes null to the setter.
    this((Map)record.get("migrationToSqlTaskMap"));
    this.migrationJob.setSourceConnection((ConnectionEntry)record.get("sourceMongoConnectionInfo"));
    this.migrationJob.setTargetConnection((SqlConnectionDetails)record.get("targetSqlConnectionInfo"));
  }
  
  public MigrationJob getMigrationJob()
  {
    return this.migrationJob.getCopy();
  }
  
  @Override
  public boolean hasValidConnection()
  {
    UUID connectionId = this.migrationJob.getConnectionId();
    
    // A job that does not require a connection only needs the superclass check. Otherwise its
    // connection id must also resolve to an entry in the connection store.
    return (super.hasValidConnection()) && ((!this.migrationJob.requiresConnection()) || (ConnectionStore.getInstance().getEntry(connectionId) != null));
  }
  
  @Override
  public List getRelatedObjects()
  {
    // Empty immutable list when the job has no related object, else a one-element list.
    if (this.migrationJob.getRelatedObject() == null) {
      return ImmutableList.of();
    }
    return ImmutableList.of(this.migrationJob.getRelatedObject());
  }
  
  @Override
  public void registerTask()
  {
    if (!canOpen()) {
      return;
    }
    TabManager.getInstance().openSqlExportTab(this);
  }
  
  @Override
  public void checkLicense(Shell shell)
  {
    // The limit dialog appears only in restricted mode.
    if (LicenseGate.isRestricted()) {
      MigrationToSqlTab.showLicenseLimitDialog(shell);
    }
  }
  
  @Override
  public boolean canExecute(Shell shell)
  {
    // The count of migration entries goes to the confirmation; scheduling uses the same dialog
    // with a different kind.
    return JobExecutionConfirm.confirmMigrationToSql(shell, this.migrationJob.getEntries().size(), JobExecutionKind.JOB_EXECUTION);
  }
  
  @Override
  public boolean canSchedule(Shell shell)
  {
    return JobExecutionConfirm.confirmMigrationToSql(shell, this.migrationJob.getEntries().size(), JobExecutionKind.JOB_SCHEDULING);
  }
  
  @Override
  public void runJob(boolean fIncremental)
  {
    // When canRun refuses, the export is not attempted.
    if (!canRun()) {
      return;
    }
    try
    {
      AppContext.getInstance().saveSqlExport(this.migrationJob, fIncremental);
    }
    catch (Exception e)
    {
      // Exceptions are logged and swallowed, so the caller cannot tell a failed run from a
      // successful one.
      Logger.error(e, "Error when executing migration from SQL");
    }
  }
  
  @Override
  public boolean hasPendingTables()
  {
    // Only a partial job can report pending tables; for a full job this returns false even when a
    // unit is pending. It returns true at the first pending unit.
    if (this.migrationJob.isPartial()) {
      for (ExportUnit table : this.migrationJob.getUnits()) {
        if (table.isPending()) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  protected Map toMap()
  {
    Map<String, Object> map = super.toMap();
    map.put("version", Integer.valueOf(1));
    map.put("migrationToSqlJob", this.migrationJob.toMap());
    return map;
  }
  
  public MigrationToSqlTask getOriginalMigrationTask()
  {
    return (MigrationToSqlTask)super.getOriginal();
  }
  
  @Override
  public Task copy()
  {
    // The copy uses the job's duplicate and keeps the task name.
    return new MigrationToSqlTask(getName(), this.migrationJob.duplicate());
  }
  
  @Override
  public String getSourceName()
  {
    return this.migrationJob.getSourceName();
  }
  
  public static String getSubordinateStateKey()
  {
    return "migrationToSqlTask";
  }
  
  public MigrationToSqlTaskState toRecord()
  {
    // Connection details are stored under the keys the record constructor reads, and only when
    // they are non-null.
    MigrationToSqlTaskState record = new MigrationToSqlTaskState();
    record.put("migrationToSqlTaskMap", toMap());
    if (this.migrationJob.getSourceConnectionInfo() != null) {
      record.put("sourceMongoConnectionInfo", this.migrationJob.getSourceConnectionInfo());
    }
    if (this.migrationJob.getTargetConnectionInfo() != null) {
      record.put("targetSqlConnectionInfo", this.migrationJob.getTargetConnectionInfo());
    }
    return record;
  }
  
  @Override
  public Task getOriginal()
  {
    return getOriginalMigrationTask();
  }
  
  @Override
  public StateHolder createStateHolder()
  {
    return toRecord();
  }
}
