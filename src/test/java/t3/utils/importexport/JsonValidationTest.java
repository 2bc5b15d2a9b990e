/*
 * Checks JSON validation end to end. The validate helper writes text to a temporary file and runs
 * a JsonValidationTask on the calling thread with a Report as its listener. It demands exactly one
 * callback, so each test reads that single event as either a ValidationResult or a Throwable. The
 * last test drives a JsonValidator directly, and its second read fails partway through a document.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonValidationTest {

    /** What the task reported: the outcome, or the error. */
    private static final class Report implements ValidationListener {
        /**
         * Callbacks in arrival order: the outcome, the error itself, or the string "cancelled", so
         * a test casts the first entry to the type it expects.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onResult(ValidationResult outcome) {
            events.add(outcome);
        }

        @Override
        public void onCancelled() {
            events.add("cancelled");
        }

        @Override
        public void onError(Throwable error) {
            events.add(error);
        }
    }

    /**
     * The listener is set before run(), and run() executes on this thread, so the events are
     * complete when it returns; a size of one rules out, for example, both a result and an error.
     */
    private static Report validate(Path file, String text) throws Exception {
        Files.writeString(file, text);
        JsonValidationTask task = new JsonValidationTask(file.toString());
        Report report = new Report();
        task.setListener(report);
        task.run();
        assertEquals(1, report.events.size());
        return report;
    }

    @Test
    void wholeDocumentsAreCountedAndWhiteSpaceAfterTheLastIsNoDocument(@TempDir Path dir) throws Exception {
        // Two documents then two blank lines: a count of 2 shows the trailing newlines form no
        // third document.
        Report report = validate(dir.resolve("orders.json"), "{\"a\": 1}\n  {\"b\": [1, {\"c\": 2}]}\n\n");
        assertEquals(2, ((ValidationResult) report.events.get(0)).documentCount);
    }

    @Test
    void aMalformedFileStopsAtItsFaultWithTheParsersMessage(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("broken.json");
        // {"a": 1} plus its newline is 9 characters, so the second document starts at offset 9 and
        // the reported position 16 lies inside it.
        Report report = validate(file, "{\"a\": 1}\n{\"b\": x}\n");
        Throwable error = (Throwable) report.events.get(0);
        assertTrue(error.getMessage().startsWith("JSON parse error at position 16:\n"), error.getMessage());
        // The cause's own message is embedded in the wrapping error's text.
        assertTrue(error.getMessage().contains(error.getCause().getMessage()), error.getMessage());

        // The file is overwritten; this time the second document is wrong from its first
        // character, offset 9.
        report = validate(file, "{\"a\": 1}\nnot json\n");
        assertTrue(((Throwable) report.events.get(0)).getMessage().contains("position 9:\nExpected a document"));
    }

    @Test
    void aReadErrorAfterTheFirstDocumentFailsTheValidationInsteadOfCountingOne() {
        // The first chunk holds one whole document and the opening of a second, and the next read
        // throws, so stopping with a count of 1 would hide the failure.
        JsonValidator validator = new JsonValidator() {
            private boolean read;

            @Override
            protected String readNextChunk() {
                if (read) {
                    throw new UncheckedIOException(new IOException("read error"));
                }
                read = true;
                return "{\"a\": 1}\n{\"b\": ";
            }

            @Override
            public boolean close() {
                return true;
            }
        };
        // The exception escapes validate() and is also kept for getError().
        assertThrows(UncheckedIOException.class, validator::validate);
        assertTrue(validator.getError() instanceof UncheckedIOException);
    }
}
