package t3.utils.events;

/**
 * Hears of changes to the program's shells (script editors): enabled, dirty, saved, closed and so
 * on. The main window implements it; nothing calls it through this type yet.
 */
public interface ShellListener {
}
