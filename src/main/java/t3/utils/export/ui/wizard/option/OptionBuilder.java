package t3.utils.export.ui.wizard.option;

/**
 * Builds the texts of one wizard option: a title, a description and an optional note shown
 * below them (e.g. why the option can't be chosen).
 */
public class OptionBuilder {

    /** The texts of one option. */
    public record Option(String title, String description, String note) {
    }

    private final String title;
    private final String description;
    /**
     * Defaults to the empty string, so an option built without note() gets no note control in
     * OptionButton.
     */
    private String note = "";

    private OptionBuilder(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public static OptionBuilder create(String title, String description) {
        return new OptionBuilder(title, description);
    }

    /**
     * A null note is passed on unchanged, and OptionButton treats it like an empty one.
     */
    public OptionBuilder note(String note) {
        this.note = note;
        return this;
    }

    public Option build() {
        return new Option(title, description, note);
    }
}
