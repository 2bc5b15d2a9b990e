package t3.utils.typescript;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs the TypeScript language service (the typescript package from npm) in node, one process a
 * session. The system property t3.node names the node executable (default: node on the PATH) and
 * t3.typescript the typescript package folder (default: the one that npm installs in
 * src/main/node, see .ci/run).
 */
public class TypeScriptEngine {

    /**
     * Both properties are read at each createSession, not once.
     */
    public static final String NODE_PROPERTY = "t3.node";
    public static final String TYPESCRIPT_PROPERTY = "t3.typescript";

    /**
     * There is no state here; each session starts its own node process.
     */
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private TypeScriptEngine() {
    }

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    public TypeScriptSession createSession() throws TypeScriptException {
        // A relative path resolves against the working directory, so the default only holds when
        // started from the project root.
        Path typescript = Paths.get(System.getProperty(TYPESCRIPT_PROPERTY, "src/main/node/node_modules/typescript"));
        // Checked before starting node, so a missing package gives a clear message instead of a
        // failed process.
        if (!Files.isDirectory(typescript)) {
            throw new TypeScriptException("The typescript package is not at " + typescript.toAbsolutePath());
        }
        // The script is loaded from the classpath, beside this class.
        try (InputStream in = TypeScriptEngine.class.getResourceAsStream("format.js")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The package folder is passed to the script as its command-line argument after -e.
            Process process = new ProcessBuilder(System.getProperty(NODE_PROPERTY, "node"), "-e", script,
                    typescript.toAbsolutePath().toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            return new TypeScriptSession(process);
        } catch (IOException e) {
            // This also covers reading format.js.
            throw new TypeScriptException("Could not start node", e);
        }
    }
}
