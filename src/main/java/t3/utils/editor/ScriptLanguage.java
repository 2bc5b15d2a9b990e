package t3.utils.editor;

/**
 * The language of the text in a script editor.
 */
public enum ScriptLanguage {
    /** A JSON document in the shell's syntax. */
    JAVA_JSON
}
