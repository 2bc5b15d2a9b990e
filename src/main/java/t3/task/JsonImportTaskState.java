package t3.task;

import t3.tasks.PreviewDocument;
import t3.utils.state.StateHolder;

/**
 * State holder for a saved JSON import (PreviewDocument); its type key is "JSONImportTask".
 */
class JsonImportTaskState
  extends StateHolder
{
  final PreviewDocument owner;
  
  JsonImportTaskState(PreviewDocument owner)
  {
    this.owner = owner;
  }
  
  @Override
  public String getType()
  {
    return "JSONImportTask";
  }
}
