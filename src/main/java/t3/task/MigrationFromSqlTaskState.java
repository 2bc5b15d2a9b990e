package t3.task;

import t3.utils.state.StateHolder;

/**
 * State holder for a MigrationFromSqlTask; its type key is "MigrationFromSqlTask".
 */
class MigrationFromSqlTaskState
  extends StateHolder
{
  @Override
  public String getType()
  {
    // Must match TASK_TYPE_NAME in MigrationFromSqlTask.
    return "MigrationFromSqlTask";
  }
}
