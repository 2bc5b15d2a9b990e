package t3.utils.text;

/**
 * Escapes text for where it is shown.
 */
public enum TextEscapers {
    /** Text of an SWT label or header, where a single '&' marks a mnemonic. */
    LABEL_TEXT;

    public String escape(String text) {
        // For example, "Save & Exit" becomes "Save && Exit" and shows one '&'. A null text stays
        // null.
        return text == null ? null : text.replace("&", "&&");
    }
}
