package t3.utils.transfer.importexport.sink.output;

import java.io.IOException;

/**
 * Text output of a sink: opened, appended to, closed.
 */
public interface OutputTarget {

    /**
     * Called once, before any append. close ends the output.
     */
    void open() throws IOException;

    void append(CharSequence text) throws IOException;

    void append(char c) throws IOException;

    void close() throws IOException;
}
