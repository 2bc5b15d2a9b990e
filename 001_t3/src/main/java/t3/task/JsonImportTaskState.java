package t3.task;

import t3.utils.state.StateHolder;

/**
 * State holder for a JsonImportTask; its type key is "JSONImportTask".
 */
class JsonImportTaskState
  extends StateHolder
{
  final JsonImportTask owner;
  
  JsonImportTaskState(JsonImportTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public String getType()
  {
    return "JSONImportTask";
  }
}
