/*
 * Feeds JsonValidator with UTF-8 text read from a file in chunks of up to 64 KiB. It sets
 * totalLength to the file size so progress can be measured against position. End of file yields an
 * empty chunk, which validate takes as the end of the input.
 */
package t3.utils.importexport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class FileJsonValidator extends JsonValidator {
    private String filePath;
    private InputStream input = null;
    /**
     * Reused for every read; only the bytes filled by each read are decoded.
     */
    private byte[] buffer = new byte[65536];

    public FileJsonValidator(String filePath) throws FileNotFoundException {
        this.filePath = filePath;
        this.openFile();
    }

    private void openFile() throws FileNotFoundException {
        File file = new File(this.filePath);
        this.totalLength = file.length();
        this.position = 0L;
        this.input = new FileInputStream(file);
    }

    @Override
    protected String readNextChunk() {
        try {
            int bytesRead = this.input.read(this.buffer);
            // A read error ends validation with that error.
            return bytesRead <= 0 ? "" : new String(this.buffer, 0, bytesRead, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean close() {
        // Returns false only if closing throws; with no stream open it returns true.
        if (this.input != null) {
            try {
                this.input.close();
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }
}
