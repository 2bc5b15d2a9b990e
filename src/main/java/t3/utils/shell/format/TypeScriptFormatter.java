/*
 * Formats script source through a session from the shared TypeScript engine and returns the new
 * text and caret offset, or null when no session exists or formatting throws. The session is
 * requested at construction, requested again on each format call while creation keeps failing, and
 * then kept for reuse.
 */
package t3.utils.shell.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

public class TypeScriptFormatter {
    private TypeScriptSession formatter;

    public TypeScriptFormatter() {
        getOrCreateFormatter();
    }

    private TypeScriptSession getOrCreateFormatter() {
        // A failed creation leaves the field null, so the next call tries again.
        if (this.formatter == null) {
            TypeScriptEngine engine = TypeScriptEngine.getInstance();
            try {
                this.formatter = engine.createSession();
            } catch (TypeScriptException exception) {
                // the formatter stays unavailable
            }
        }
        return this.formatter;
    }

    public Pair<String, Integer> format(String sourceCode, Integer caretPosition) {
        TypeScriptSession tsSession = getOrCreateFormatter();
        if (tsSession == null) {
            return null;
        }
        try {
            // a trailing space is appended before formatting and removed again afterwards
            tsSession.updateSource(sourceCode + " ");

            // The line width is read from application settings on every call, so a changed setting
            // applies to the next format.
            int maxLength = AppSettings.getInstance().getMaxLineLength();
            Pair<String, Integer> updatedDocument = tsSession.format(caretPosition, maxLength);
            String newCode = updatedDocument.getFirst();
            int newCaretPosition = updatedDocument.getSecond();

            // The padding space is removed if the formatter kept it, and a caret at the very end
            // is pulled back one to stay inside the shorter text: "x " with caret 2 becomes "x"
            // with caret 1.
            if (newCode.endsWith(" ")) {
                if (newCaretPosition == newCode.length()) {
                    newCaretPosition--;
                }

                newCode = newCode.substring(0, newCode.length() - 1);
            }

            // A caret between the \r and \n of a line break is moved before the \r so it never
            // splits the pair; for "a\r\nb", caret 2 becomes 1.
            if (newCaretPosition > 0 && newCaretPosition < newCode.length() && newCode.charAt(newCaretPosition - 1) == '\r' && newCode.charAt(newCaretPosition) == '\n')
                newCaretPosition--;

            updatedDocument = new Pair<>(newCode, newCaretPosition);

            return updatedDocument;

        } catch (TypeScriptException e) {
            Logger.error(e, "Exception while formatting code with TypeScript");
        }
        return null;
    }
}
