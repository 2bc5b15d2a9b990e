package t3.utils.transfer.importexport.sink;

/**
 * What a sink is handed with each document by the run that feeds it.
 */
public interface SinkContext {
}
