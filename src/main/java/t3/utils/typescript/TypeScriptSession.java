package t3.utils.typescript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * A node process with the TypeScript language service, holding the source to format. Requests and
 * replies are one JSON line each; the process ends when the program closes its input.
 */
public class TypeScriptSession implements AutoCloseable {

    private final Process process;
    private final Writer requests;
    private final BufferedReader replies;
    /**
     * Empty until updateSource, so an earlier format call formats an empty text.
     */
    private String source = "";

    TypeScriptSession(Process process) {
        this.process = process;
        // UTF-8 is set explicitly on both pipes, not left to the platform default.
        requests = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        replies = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * This takes effect on the next format call. It sends nothing.
     */
    public void updateSource(String source) {
        this.source = source;
    }

    /**
     * Closes the process's input, which ends it, and releases its pipes.
     */
    @Override
    public void close() {
        try {
            // Closing the process's input ends the process.
            requests.close();
        } catch (IOException e) {
            // the process is already gone
        }
        try {
            replies.close();
        } catch (IOException e) {
            // the process is already gone
        }
        // Ends the process even if it did not exit when its input closed.
        process.destroy();
    }

    /**
     * Formats the source, which becomes the formatted text, and returns that text with the caret
     * moved along. TypeScript's formatter does not wrap lines, so maxLineLength has no effect.
     */
    public synchronized Pair<String, Integer> format(int caret, int maxLineLength) throws TypeScriptException {
        String reply;
        try {
            // toJson escapes the line breaks in the source, so each request stays on one line.
            requests.write(new Document("source", source).append("caret", caret).toJson() + "\n");
            requests.flush();
            // Blocks until node answers.
            reply = replies.readLine();
        } catch (IOException e) {
            throw new TypeScriptException("The TypeScript process failed", e);
        }
        // null means node closed its output, so it has ended.
        if (reply == null) {
            throw new TypeScriptException("The TypeScript process ended");
        }
        // A reply holds either "error", or "text" and "caret".
        Document result = Document.parse(reply);
        if (result.containsKey("error")) {
            throw new TypeScriptException(result.getString("error"));
        }
        // The formatted text becomes the source, so the next format call starts from it.
        source = result.getString("text");
        return new Pair<>(source, result.getInteger("caret"));
    }
}
