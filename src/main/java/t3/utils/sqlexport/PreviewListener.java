package t3.utils.sqlexport;

/**
 * Hears how each unit of a migration to SQL ends: its done message or its error.
 */
public interface PreviewListener {

    /**
     * Called from the unit task's done handler with its done message.
     */
    void onUnitMessage(ExportUnit unit, String message);

    /**
     * Called from the unit task's error handler with the failure.
     */
    void onUnitError(ExportUnit unit, Throwable error);
}
