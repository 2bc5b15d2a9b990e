package t3.task;

import t3.utils.state.StateHolder;

/**
 * State holder for a MigrationToSqlTask; its type key is "MigrationToSqlTask".
 */
class MigrationToSqlTaskState
  extends StateHolder
{
  @Override
  public String getType()
  {
    // Must match TASK_TYPE_NAME in MigrationToSqlTask.
    return "MigrationToSqlTask";
  }
}
