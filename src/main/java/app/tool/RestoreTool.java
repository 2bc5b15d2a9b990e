package app.tool;

import java.util.ArrayList;
import java.util.List;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;

/**
 * The "mongorestore" tool: security arguments first, the host argument through SSH tunnels.
 */
public class RestoreTool extends TunnelingExecutor {

    public RestoreTool(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }

    @Override
    protected List<CommandArgument> buildCommonArgs(ConnectionEntry connection) {
        // The returned list is appended to, so buildSecurityArgs must return a mutable list.
        // Security arguments come before auth arguments.
        List<CommandArgument> args = ConnectionArgs.buildSecurityArgs(this, connection);
        args.addAll(ConnectionArgs.buildAuthArgs(this, connection));
        return args;
    }

    /**
     * mongorestore takes an archive's path only as --archive=&lt;path&gt; ("--archive &lt;path&gt;" reads
     * the archive from the standard input).
     */
    @Override
    protected List<String> convertArgs(List<CommandArgument> args) {
        List<String> strings = new ArrayList<>();
        for (CommandArgument arg : args) {
            // Only --archive with a value is joined, e.g. value a.gz gives "--archive=a.gz". A
            // valueless --archive and every other argument keep the usual form.
            strings.addAll("--archive".equals(arg.getName()) && arg.hasValue() ? List.of("--archive=" + arg.getValue())
                : ConnectionArgs.toArgStrings(List.of(arg)));
        }
        return strings;
    }
}
