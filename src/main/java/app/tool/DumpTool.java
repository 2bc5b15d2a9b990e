/*
 * Supplies the dump tool's arguments: the common ones are the security list with the
 * authentication list appended, and every argument becomes strings through the shared conversion,
 * without the archive rewrite the restore tool does.
 */
package app.tool;

import java.util.List;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;

/**
 * The "mongodump" tool: security arguments first, the host argument through SSH tunnels.
 */
public class DumpTool extends TunnelingExecutor {

    public DumpTool(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }

    @Override
    protected List<CommandArgument> buildCommonArgs(ConnectionEntry connection) {
        List<CommandArgument> args = ConnectionArgs.buildSecurityArgs(this, connection);
        args.addAll(ConnectionArgs.buildAuthArgs(this, connection));
        return args;
    }

    @Override
    protected List<String> convertArgs(List<CommandArgument> args) {
        return ConnectionArgs.toArgStrings(args);
    }
}
