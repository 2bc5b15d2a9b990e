package t3.utils.gui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Puts formatted code into an editor's document by replacing only the part that differs, so the
 * text around it (and the positions in it) stay.
 */
public class EditorFormatter {

    /**
     * @return true once the document holds the formatted text
     */
    public boolean applyFormattedText(IDocument document, String formatted) throws BadLocationException {
        String current = document.get();
        int start = 0;
        int limit = Math.min(current.length(), formatted.length());
        while (start < limit && current.charAt(start) == formatted.charAt(start)) {
            start++;
        }
        int oldEnd = current.length();
        int newEnd = formatted.length();
        while (oldEnd > start && newEnd > start && current.charAt(oldEnd - 1) == formatted.charAt(newEnd - 1)) {
            oldEnd--;
            newEnd--;
        }
        if (oldEnd > start || newEnd > start) {
            document.replace(start, oldEnd - start, formatted.substring(start, newEnd));
        }
        return true;
    }
}
