package t3.utils.codegen.shell;

import t3.utils.operations.model.Operation;

/**
 * Writes an operation as a mongo shell script: it switches to the operation's database, then runs its command.
 */
public class ShellScriptGenerator {

    public String generate(final Operation operation) {
        // Backslashes are escaped before quotes, so the backslash added before a quote is not
        // doubled again. The name stays inside the single-quoted literal.
        final String database = operation.getDatabaseName().replace("\\", "\\\\").replace("'", "\\'");
        return "db = db.getSiblingDB('" + database + "');\n" + operation.getText();
    }
}
