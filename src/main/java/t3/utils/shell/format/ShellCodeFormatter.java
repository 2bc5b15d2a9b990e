/*
 * Formats the shell script in an editor with the TypeScript formatter, first hiding shell helper
 * commands inside marker comments. prepare runs a fixed pipeline, carrying the caret offset
 * through each step. A leading object literal gets an assignment prefix, special and help commands
 * are wrapped, the text is formatted, and then the markers and the prefix are removed. format
 * applies the prepared text to the editor document, and if that fails it replaces the whole text
 * and restores the caret.
 */
package t3.utils.shell.format;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

import t3.utils.editor.script.ScriptEditor;
import t3.utils.gui.EditorFormatter;
import t3.utils.shell.parse.ParsedCommand;
import t3.utils.shell.parse.Statement;

public class ShellCodeFormatter {
    private final TypeScriptFormatter typeScriptFormatter = new TypeScriptFormatter();
    private final static Pattern wrapperPattern = Pattern.compile("/\\* __3t_mongo_shell_helper_wrapper__ (?<initialCommand>.*?) \\*/");

    private final EditorFormatter editorFormatter = new EditorFormatter();

    public ShellCodeFormatter() {
    }

    public void format(ScriptEditor scriptEditor) {
        StyledText textWidget = scriptEditor.getSourceViewer().getTextWidget();

        int caretPosition = textWidget.getCaretOffset();

        String initialCode = scriptEditor.getText();

        // A null from prepare means the TypeScript formatter gave no result, and the editor is
        // then left unchanged.
        Pair<String, Integer> preparedCode = prepare(initialCode, caretPosition);
        if (preparedCode == null) {
            return;
        }

        String preparedSourceCode = preparedCode.getFirst();
        Integer preparedCaretPosition = preparedCode.getSecond();

        // The fallback in finally runs whenever applyFormattedText returned false or threw. It
        // replaces the whole text, restores the prepared caret and collapses the selection to it.
        boolean success = false;
        try {
            success = editorFormatter.applyFormattedText(scriptEditor.getDocument(), preparedSourceCode);
        } catch (BadLocationException e) {
            Logger.warn(e, "Exception during format code");
        } finally {
            if (!success) {
                scriptEditor.setText(preparedSourceCode);
                if (null != preparedCaretPosition) {
                    textWidget.setCaretOffset(preparedCaretPosition);
                }

                textWidget.setSelection(textWidget.getCaretOffset());
            }
            // allows UI to refresh itself
            scriptEditor.setRedraw(true);
        }
    }

    /**
     * The wrap steps run on every call, but the unwrap steps run only when formatting produced a
     * result, so null is returned as soon as formatting yields none.
     */
    public Pair<String, Integer> prepare(String initialCode, int caretPostion) {
        Pair<String, Integer> preparedCode = wrapObjectLiteral(initialCode, caretPostion);
        preparedCode = wrapShellHelpers(preparedCode.getFirst(), preparedCode.getSecond());
        preparedCode = typeScriptFormatter.format(preparedCode.getFirst(), preparedCode.getSecond());
        if (preparedCode != null) {
            preparedCode = stripWrapperMarkers(preparedCode.getFirst(), preparedCode.getSecond());
            preparedCode = unwrapObjectLiteral(preparedCode.getFirst(), preparedCode.getSecond());
        }

        return preparedCode;
    }

    /**
     * The prefix goes before any leading whitespace, and the caret moves by its 32 characters, so
     * "{a:1}" with caret 3 becomes caret 35.
     */
    private static Pair<String, Integer> wrapObjectLiteral(String sourceCode, int caretPosition) {
        if (sourceCode.trim().startsWith("{")) {
            String prefix = "__3t_object_literal_wrapper__ = ";
            sourceCode = prefix.concat(sourceCode);

            caretPosition += prefix.length();
        }

        return new Pair<>(sourceCode, caretPosition);
    }

    /**
     * Cuts everything before the first "{", which after formatting is the prefix and its
     * assignment, and moves the caret back by the same count; if "{" sits at index 32, a caret at
     * 35 becomes 3.
     */
    private static Pair<String, Integer> unwrapObjectLiteral(String sourceCode, int caretPosition) {
        if (sourceCode.trim().startsWith("__3t_object_literal_wrapper__")) {
            int i = sourceCode.indexOf("{");
            sourceCode = sourceCode.substring(i);

            caretPosition -= i;
        }

        return new Pair<>(sourceCode, caretPosition);
    }

    /**
     * Rebuilds the source statement by statement from ParsedCommand's offsets. Text between
     * statements is copied as is, special and help commands are replaced by marker comments
     * holding their text, and text after the last statement is appended. The caret offset is not
     * adjusted for the inserted markers.
     */
    private static Pair<String, Integer> wrapShellHelpers(String sourceCode, int caretPosition) {
        ParsedCommand parsedCommand = ParsedCommand.parse(sourceCode, true);
        StringBuilder resultSourceCode = new StringBuilder();
        int previousEndOffset = 0;
        for (Statement statement : (List<Statement>) parsedCommand.getStatements()) {
            int startOffset = statement.getStartOffset();
            int endOffset = statement.getEndOffset();

            resultSourceCode.append(sourceCode, previousEndOffset, startOffset);

            String statementSourceCode = sourceCode.substring(startOffset, endOffset);

            if (ParsedCommand.isSpecialCommand(statementSourceCode) || ParsedCommand.isHelpCommand(statementSourceCode)) {
                resultSourceCode.append(String.format("/* __3t_mongo_shell_helper_wrapper__ %s */", statementSourceCode));
            } else {
                resultSourceCode.append(statementSourceCode);
            }

            previousEndOffset = endOffset;
        }

        resultSourceCode.append(sourceCode, previousEndOffset, sourceCode.length());

        return new Pair<>(resultSourceCode.toString(), caretPosition);
    }

    /**
     * Replaces each marker comment with the command text it holds; the caret offset passes through
     * unchanged even when text before it gets shorter.
     */
    private static Pair<String, Integer> stripWrapperMarkers(String sourceCode, int caretPosition) {
        StringBuilder resultSourceCode = new StringBuilder();

        Matcher matcher = wrapperPattern.matcher(sourceCode);

        while (matcher.find()) {
            matcher.appendReplacement(resultSourceCode, "${initialCommand}");
        }
        matcher.appendTail(resultSourceCode);

        return new Pair<>(resultSourceCode.toString(), caretPosition);
    }
}
