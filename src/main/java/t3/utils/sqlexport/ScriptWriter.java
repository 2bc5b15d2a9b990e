/*
 * Writes SQL text line by line to an output target while counting the characters written;
 * SqlScriptExporter reads that count directly as the offset where the next statement starts.
 */
package t3.utils.sqlexport;

import java.io.IOException;

import t3.utils.transfer.importexport.sink.output.OutputTarget;

class ScriptWriter {
    long charCount = 0;
    private final OutputTarget output;

    public ScriptWriter(OutputTarget output) {
        this.output = output;
    }

    public long getCharCount() {
        return charCount;
    }

    final void appendNewline() throws IOException {
        output.append('\n');
        charCount += 1;
    }

    final void appendLine(String sql) throws IOException {
        output.append(sql);
        // The count uses String length, so "SELECT 1;" adds 9, plus 1 for the newline.
        charCount += sql.length();
        appendNewline();
    }

    public void close() throws IOException {
        output.close();
    }
}
