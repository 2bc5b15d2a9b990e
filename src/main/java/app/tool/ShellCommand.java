/*
 * Base for shell-style executors. Arguments are converted to separate name and value strings, and
 * each run starts with the security arguments, then ipv6, retry-writes and the --norc and --nodb
 * switches.
 */
package app.tool;

import java.util.ArrayList;
import java.util.List;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.version.MongoVersion;

public abstract class ShellCommand extends ToolExecutor {

    protected ShellCommand(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }

    @Override
    protected List<String> convertArgs(List<CommandArgument> allArgs) {
        return ConnectionArgs.toArgStrings(allArgs);
    }

    @Override
    protected List<CommandArgument> buildCommonArgs(ConnectionEntry connection) {
        List<CommandArgument> args = new ArrayList<>(ConnectionArgs.buildSecurityArgs(this, connection));

        // --ipv6 is built directly rather than through makeFlag, so it is not checked against the
        // probed options.
        if (connection.isIpv6()) {
            args.add(new CommandArgument("--ipv6"));
        }

        // mongosh retries writes by default and rejects the switch without a connection string.
        if (connection.isRetryWrites() && !(this instanceof ShellStatusFactory)) {
            args.add(makeFlag(MongoOption.RETRY_WRITES));
        }

        // These two switches are appended on every run, whatever the connection settings, and also
        // skip the supported-option check.
        args.add(new CommandArgument("--norc"));
        args.add(new CommandArgument("--nodb"));

        return args;
    }

    public MongoVersion getVersion() {
        return version;
    }

}
