/*
 * Counts the JSON documents in text that a subclass supplies through readNextChunk, and fails at
 * the first text that is not a complete document. validate keeps a window of unread text and asks
 * DocumentParser for one document at its front. It then drops the parsed part, reads the next
 * chunk, or appends more input and retries after a parse failure. position and totalLength are
 * public so a task can report progress while validate runs. setCancelFlag lets a caller supply the
 * flag that stops the loop. Any failure is kept for getError before being rethrown.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;

import org.apache.commons.math3.util.Pair;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.exceptions.ParseException;
import t3.utils.document.DocumentRecord;
import t3.utils.shell.parse.document.DocumentParser;

public abstract class JsonValidator {
    private final DocumentParser parser = new DocumentParser();
    public long position;
    public long totalLength;
    private int documentCount;
    private Exception error;
    private AtomicBoolean cancelled;

    public JsonValidator() {
        this.position = 0L;
        this.totalLength = 0L;
        this.documentCount = 0;
        this.error = null;
        this.cancelled = new AtomicBoolean(false);
    }

    public int getDocumentCount() {
        return this.documentCount;
    }

    protected abstract String readNextChunk();

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelled = cancelFlag;
    }

    public Exception getError() {
        return this.error;
    }

    public abstract boolean close();

    /**
     * Counts the complete JSON documents of the input, reading further chunks
     * whenever a document does not fit into the text read so far.
     */
    public void validate() throws ParseException {
        this.cancelled.set(false);
        int pos = 0;
        long totalPos = 0L;
        this.position = 0L;
        String chunk = "";
        // -1 means no parse error is pending; otherwise it holds the offset of the last failure,
        // so that a repeat at the same offset can be detected.
        int previousParseErrorPosition = -1;

        try {
            chunk = this.readNextChunk();
            // Holds the last parse error, so it can be thrown if the input runs out before a retry
            // succeeds.
            ParseException buffer = null;

            while(true) {
                DocumentRecord newDoc = null;

                while(pos < chunk.length()) {
                    // Interruption is turned into the cancel flag. Breaking here leaves newDoc
                    // null, so validate returns quietly unless a parse error is still pending.
                    if (Thread.currentThread().isInterrupted() || this.cancelled.get()) {
                        this.cancelled.set(true);
                        break;
                    }

                    newDoc = new DocumentRecord();
                    int parsedEnd;

                    try {
                        // The returned pair holds the offset where the parsed document ends and
                        // the document itself; a null document means nothing was found from pos.
                        Pair<Integer, Object> parsed = this.parser.parseDocument(chunk, pos, true);
                        if (parsed.getSecond() == null) {
                            if (!chunk.isBlank()) {
                                // The position is the count of leading white space, so "  x"
                                // reports 2. This throw is caught below and goes through the same
                                // retry handling as a parser error.
                                throw new ParseException("Expected a document", chunk.length() - chunk.stripLeading().length());
                            }
                            // Only white space is left of the text read so far: the input ends,
                            // or the next document is in the next chunk.
                            totalPos += (long)chunk.length();
                            this.position = totalPos;
                            chunk = this.readNextChunk();
                            pos = 0;
                            newDoc = null;
                            continue;
                        }
                        parsedEnd = parsed.getFirst();
                        buffer = null;
                        previousParseErrorPosition = -1;
                    } catch (ParseException e) {
                        // failing at the same position again means more input will not help
                        if (e.getPosition() == previousParseErrorPosition) {
                            throw e;
                        }

                        buffer = e;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        parsedEnd = -1;
                        previousParseErrorPosition = e.getPosition();
                    }

                    if (parsedEnd != -1) {
                        // If the document ended at or past the end of the window, the whole chunk
                        // is consumed and a fresh one is read. Otherwise the rest is kept: a
                        // 100-char chunk with a document ending at 40 adds 40 to totalPos and
                        // keeps the last 60 chars.
                        if (parsedEnd >= chunk.length()) {
                            totalPos += (long)chunk.length();
                            chunk = this.readNextChunk();
                        } else {
                            totalPos += (long)parsedEnd;
                            chunk = chunk.substring(parsedEnd);
                        }

                        pos = 0;
                        this.position = totalPos;
                        // Leaves newDoc set, so the outer loop counts the document and starts on
                        // the rest.
                        break;
                    }

                    newDoc = null;
                    // Retries over a longer text by appending the next chunk and parsing again
                    // from offset 0. If no input is left, newDoc stays null and the pending error
                    // is thrown.
                    String temp_str = this.readNextChunk();
                    if (Strings.isNullOrEmpty(temp_str)) {
                        break;
                    }

                    chunk = chunk + temp_str;
                }

                if (newDoc == null) {
                    if (buffer != null) {
                        throw buffer;
                    }

                    return;
                }

                ++this.documentCount;
            }
        } catch (ParseException e) {
            // The reported position adds the offset inside the current window to the text already
            // consumed, and the excerpt shows up to 10 chars on either side. With totalPos 65536
            // and offset 12, it reports 65548 and shows chars 2 to 21 of the window.
            String errorMsg = "JSON parse error at position " + (totalPos + (long)e.getPosition()) + ":\n" + e.getMessage() + ":\n\n" + chunk.substring(Math.max(0, e.getPosition() - 10), Math.min(chunk.length(), e.getPosition() + 10)) + "\n\nOnly complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            this.error = new Exception(errorMsg, e);
            throw e;
        } catch (Exception e) {
            Logger.error(e, "Couldn't import documents:\n" + e.getMessage());
            Logger.debug("JsonValidator: validate finished");
            this.error = e;
            throw e;
        }
    }
}
