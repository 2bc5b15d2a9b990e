package t3.task;

import t3.utils.state.StateHolder;

/**
 * State holder for a BsonArchiveImportTask; its type key is "BSONArchiveImportTask".
 */
class BsonArchiveImportTaskState
  extends StateHolder
{
  /**
   * The task this state belongs to; set once and never replaced.
   */
  final BsonArchiveImportTask owner;
  
  BsonArchiveImportTaskState(BsonArchiveImportTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public String getType()
  {
    return "BSONArchiveImportTask";
  }
}
