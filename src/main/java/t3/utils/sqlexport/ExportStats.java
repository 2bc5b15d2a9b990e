/*
 * An immutable record of one export's counts and duration. It is built once with every figure and
 * then only read through getters.
 */
package t3.utils.sqlexport;

import java.time.Duration;

/**
 * What a migration to SQL wrote: documents, the time spent writing, statements and bytes.
 */
public class ExportStats {

    private final long documentCount;
    private final Duration elapsed;
    private final long statementCount;
    private final long byteCount;

    /**
     * Three of the parameters are long, so the compiler cannot catch swapped arguments. Callers
     * must pass documents, elapsed time, statements and then bytes, in that order.
     */
    public ExportStats(long documentCount, Duration elapsed, long statementCount, long byteCount) {
        this.documentCount = documentCount;
        this.elapsed = elapsed;
        this.statementCount = statementCount;
        this.byteCount = byteCount;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public Duration getElapsed() {
        return elapsed;
    }

    public long getStatementCount() {
        return statementCount;
    }

    public long getByteCount() {
        return byteCount;
    }
}
