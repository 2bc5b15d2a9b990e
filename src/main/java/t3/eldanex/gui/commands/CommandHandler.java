package t3.eldanex.gui.commands;

/**
 * Shows the notices of the main window (the notification area).
 */
public interface CommandHandler {

    /** Shows the notice, in place of a shown one of the same kind. */
    void handle(Command command);

    /** Takes away the shown notice of that kind, if any. */
    void dismiss(String kind);
}
