package t3.utils.transfer.run;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.mongodb.MongoClientOptions;

/**
 * How an import or export runs: the options of the clients it opens, the encoding of the files it
 * writes and the folder of the MongoDB tools (system property t3.mongo.tools; unset: the tools
 * are looked up on the PATH).
 */
public class ExportRunOptions {

    public MongoClientOptions getConnectionOptions() {
        // A new options object with driver defaults on every call.
        return MongoClientOptions.builder().build();
    }

    public Charset getExportOptions() {
        return StandardCharsets.UTF_8;
    }

    public Path getToolsSettings() {
        // Read on every call, so a property set later takes effect. Null means the tools are
        // looked up on the PATH.
        String folder = System.getProperty("t3.mongo.tools");
        return folder == null ? null : Paths.get(folder);
    }
}
