package t3.utils.gui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Puts formatted text into an editor's document by replacing only the part that changed, so the
 * text before and after it, and the caret there, stay as they are.
 */
public class EditorFormatter {

    /**
     * Returns false, changing nothing, when the old and new text have nothing in common at either
     * end; the caller then sets the whole text.
     */
    public boolean applyFormattedText(IDocument document, String formatted) throws BadLocationException {
        String text = document.get();
        // Neither scan may run past the shorter text.
        int max = Math.min(text.length(), formatted.length());
        int prefix = 0;
        while (prefix < max && text.charAt(prefix) == formatted.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        // Bounding the suffix by max - prefix keeps the prefix and suffix from overlapping, so the
        // replaced length is never negative. For example, "aa" to "aaa" gives prefix 2 and suffix
        // 0.
        while (suffix < max - prefix
                && text.charAt(text.length() - 1 - suffix) == formatted.charAt(formatted.length() - 1 - suffix)) {
            suffix++;
        }
        // An empty document always falls through, so its whole formatted text is inserted.
        if (prefix == 0 && suffix == 0 && !text.isEmpty()) {
            return false;
        }
        // Worked example: "abc" to "abXc" gives prefix 2 and suffix 1, so replace(2, 0, "X").
        // Identical texts replace nothing and still return true.
        document.replace(prefix, text.length() - prefix - suffix,
                formatted.substring(prefix, formatted.length() - suffix));
        return true;
    }
}
