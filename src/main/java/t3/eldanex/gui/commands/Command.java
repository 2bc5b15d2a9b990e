package t3.eldanex.gui.commands;

/**
 * A notice for the main window's notification area. A notice replaces the shown one of the same
 * kind.
 */
public final class Command {

    /**
     * The kind is the key under which a notice is replaced or dismissed.
     */
    private final String kind;
    private final String text;

    public Command(String kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public String getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }
}
