/*
 * Writes text to a file through a buffered UTF-8 writer created in open; open must come before any
 * append or close.
 */
package t3.utils.transfer.importexport.sink.output;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A file written in UTF-8; open() replaces what it held.
 */
public class FileOutputTarget implements OutputTarget {

    private final Path path;
    private Writer writer;

    public FileOutputTarget(String fileName) {
        this.path = Path.of(fileName);
    }

    @Override
    public void open() throws IOException {
        // With no open options the file is created, or cut to empty if it exists.
        writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
    }

    @Override
    public void append(CharSequence text) throws IOException {
        writer.append(text);
    }

    @Override
    public void append(char c) throws IOException {
        writer.append(c);
    }

    @Override
    public void close() throws IOException {
        // Closing flushes the buffered text to the file.
        writer.close();
    }
}
