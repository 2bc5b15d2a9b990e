package t3.utils.importexport.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Where the text of a formatted export or preview goes: a writer for each target name.
 */
public class ContextSettings {

    public interface WriterFactory {
        Writer open(String targetName) throws IOException;
    }

    private final WriterFactory writers;

    public ContextSettings(WriterFactory writers) {
        this.writers = writers;
    }

    /**
     * Opens a writer through the factory on each call; closing it is up to the caller.
     */
    public Writer forTarget(String targetName) {
        try {
            return writers.open(targetName);
        } catch (IOException e) {
            // Made unchecked so that callers need not declare IOException; the cause is kept.
            throw new UncheckedIOException(e);
        }
    }
}
