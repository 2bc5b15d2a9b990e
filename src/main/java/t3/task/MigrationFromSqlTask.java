/*
 * Wraps a MigrationFromSqlJob so it can be opened in a tab, confirmed, run or scheduled, and
 * saved. Instances come only from the static factories, which build the object and then call
 * initialize, so initialize sees migrationJob already assigned. A task is saved in two ways: toMap
 * writes a version 1 map with the job under "migrationFromSqlJob", and toRecord wraps that map
 * together with the source SQL and target connection details in a MigrationFromSqlTaskState. The
 * private record constructor reverses toRecord. runJob logs any exception instead of passing it
 * on.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.feature.LicenseGate;
import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.migrationsql.MigrationFromSqlTab;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.task.schedule.JobType;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.sqlmigration.MigrationFromSqlJob;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;

public final class MigrationFromSqlTask
  extends Task
{
  private static final int VERSION = 1;
  private MigrationFromSqlJob migrationJob;
  private static final String TASK_TYPE_NAME = "MigrationFromSqlTask";
  
  public static MigrationFromSqlTask create(String name, MigrationFromSqlJob migration)
  {
    MigrationFromSqlTask task = new MigrationFromSqlTask(name, migration);
    
    // initialize runs only after the constructor has assigned migrationJob.
    task.initialize();
    return task;
  }
  
  private MigrationFromSqlTask(String name, MigrationFromSqlJob migration)
  {
    super(name);
    
    this.migrationJob = migration;
  }
  
  static MigrationFromSqlTask fromMap(Map map)
  {
    MigrationFromSqlTask task = new MigrationFromSqlTask(map);
    task.initialize();
    return task;
  }
  
  private MigrationFromSqlTask(Map map)
  {
    super(map);
    // A missing "version" key fails on unboxing with NullPointerException. Version 1 is the only
    // layout accepted.
    int version = ((Integer)map.get("version")).intValue();
    if (version == 1)
    {
      Map<String, Object> m = (Map)map.get("migrationFromSqlJob");
      this.migrationJob = MigrationFromSqlJob.fromMap(m);
    }
    else
    {
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
  }
  
  @Override
  public JobType getJobType()
  {
    return JobType.MIGRATION_FROM_SQL;
  }
  
  private MigrationFromSqlTask(MigrationFromSqlTaskState record, StateReader reader)
  {
    // Rebuilds the task from the stored map, then puts back the connection details kept next to
    // it; a key absent from the record passes null to the setter.
    this((Map)record.get("migrationFromSqlTaskMap"));
    this.migrationJob.setSourceConnection((SqlConnectionDetails)record.get("sourceSqlConnectionInfo"));
    this.migrationJob.setTargetConnection((ConnectionEntry)record.get("targetMongoConnectionInfo"));
  }
  
  public MigrationFromSqlJob getMigrationJob()
  {
    // Hands out the result of getCopy rather than the field itself.
    return this.migrationJob.getCopy();
  }
  
  @Override
  public boolean hasValidConnection()
  {
    // Both checks must pass: the superclass check and a connection store entry for the job's
    // connection id.
    return (super.hasValidConnection()) && (ConnectionStore.getInstance().getEntry(this.migrationJob.getConnectionId()) != null);
  }
  
  @Override
  public List getRelatedObjects()
  {
    // Returns an empty immutable list or a one-element list, never a list holding null.
    if (this.migrationJob.getRelatedObject() == null) {
      return ImmutableList.of();
    }
    return ImmutableList.of(this.migrationJob.getRelatedObject());
  }
  
  @Override
  public void registerTask()
  {
    // The tab is opened only when canOpen allows it.
    if (!canOpen()) {
      return;
    }
    TabManager.getInstance().openSqlMigrationTab(this);
  }
  
  @Override
  public void checkLicense(Shell shell)
  {
    // Shows the license notice only in restricted mode; otherwise nothing happens.
    if (LicenseGate.isRestricted()) {
      MigrationFromSqlTab.showLicenseNotice(shell);
    }
  }
  
  @Override
  public boolean canExecute(Shell shell)
  {
    // The number of migration entries is passed to the confirmation dialog, for example 3 for
    // three entries.
    return JobExecutionConfirm.confirmMigrationFromSql(shell, this.migrationJob.getEntries().size(), JobExecutionKind.JOB_EXECUTION);
  }
  
  @Override
  public boolean canSchedule(Shell shell)
  {
    return JobExecutionConfirm.confirmMigrationFromSql(shell, this.migrationJob.getEntries().size(), JobExecutionKind.JOB_SCHEDULING);
  }
  
  @Override
  public void runJob(boolean fIncremental)
  {
    try
    {
      AppContext.getInstance().saveSqlExportJob(this.migrationJob, fIncremental);
    }
    catch (Exception e)
    {
      // The error is logged and not rethrown, so the caller sees a normal return.
      Logger.error(e, "Error when executing migration from SQL");
    }
  }
  
  @Override
  protected Map toMap()
  {
    Map<String, Object> map = super.toMap();
    map.put("version", Integer.valueOf(1));
    map.put("migrationFromSqlJob", this.migrationJob.toMap(true));
    return map;
  }
  
  public MigrationFromSqlTask getOriginalMigrationTask()
  {
    return (MigrationFromSqlTask)super.getOriginal();
  }
  
  @Override
  public Task copy()
  {
    // The copy takes the job's duplicate and keeps the name; it goes through the constructor
    // directly, so initialize is not called here.
    return new MigrationFromSqlTask(getName(), this.migrationJob.duplicate());
  }
  
  @Override
  public String getSourceName()
  {
    return this.migrationJob.getSourceName();
  }
  
  public static String getSubordinateStateKey()
  {
    return "migrationFromSqlTask";
  }
  
  public MigrationFromSqlTaskState toRecord()
  {
    // These keys match the ones the record constructor reads. Connection details are stored only
    // when present.
    MigrationFromSqlTaskState record = new MigrationFromSqlTaskState();
    record.put("migrationFromSqlTaskMap", toMap());
    if (this.migrationJob.getSourceConnectionInfo() != null) {
      record.put("sourceSqlConnectionInfo", this.migrationJob.getSourceConnectionInfo());
    }
    if (this.migrationJob.getTargetConnectionInfo() != null) {
      record.put("targetMongoConnectionInfo", this.migrationJob.getTargetConnectionInfo());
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
