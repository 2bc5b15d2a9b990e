/*
 * Checks ShellCodeFormatter. prepare formats text through the TypeScript engine and returns a Pair
 * of the new text and the moved caret, leaving shell helper lines such as show dbs as they were.
 * format on a ScriptEditor must leave its text alone when the engine's folder property names a
 * folder that doesn't exist.
 */
package t3.utils.shell.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.ScriptLanguage;
import t3.utils.editor.script.ScriptEditor;
import t3.utils.typescript.TypeScriptEngine;

class ShellCodeFormatterTest {

    @Test
    void codeIsFormattedThroughTheTypeScriptEngineKeepingShellHelpersAndTheCaret() {
        ShellCodeFormatter formatter = new ShellCodeFormatter();

        assertEquals("show dbs\nfunction f(a) { if (a) { return { x: a } } }\ndb.c.find({ a: 1 }).limit(2)",
                formatter.prepare("show dbs\nfunction f(a){if(a){return {x:a}}}\ndb.c.find({a:1}).limit( 2 )", 0).getFirst());
        // Caret 3 sits after {a: just before the 1; in the result { a: is 5 characters, so the
        // caret moves to 5, still just before the 1.
        assertEquals(new Pair<>("{ a: 1, b: [1, 2] }", 5), formatter.prepare("{a:1,b:[1,2]}", 3));
    }

    @Test
    void withoutTheTypeScriptEngineTheEditorKeepsItsText() {
        // The SWT editor needs a Shell on the default Display, which is disposed in finally.
        Shell shell = new Shell(Display.getDefault());
        // Set before the editor is built and cleared in finally, so tests run after this one still
        // find the engine.
        System.setProperty(TypeScriptEngine.TYPESCRIPT_PROPERTY, "no-such-folder");
        try {
            ScriptEditor editor = new ScriptEditor(shell, SWT.NONE, ScriptLanguage.JAVA_JSON, 5);
            editor.setText("db.c.find({a:1})");

            new ShellCodeFormatter().format(editor);

            assertEquals("db.c.find({a:1})", editor.getText());
        } finally {
            System.clearProperty(TypeScriptEngine.TYPESCRIPT_PROPERTY);
            shell.dispose();
        }
    }
}
