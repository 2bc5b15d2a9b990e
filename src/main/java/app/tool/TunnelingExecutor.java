/*
 * Executor whose every execute first adds host arguments, which may open SSH tunnels, ahead of the
 * caller's arguments. It then ties tunnel shutdown to the launched process or runs it at once if
 * the launch fails.
 */
package app.tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;

public abstract class TunnelingExecutor extends ToolExecutor {

    protected TunnelingExecutor(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }

    @Override
    public ShellProcess execute(ConnectionEntry meta, List<CommandArgument> initialArgs) throws ToolException {
        List<CommandArgument> finalArgs = new ArrayList<>(initialArgs.size() + 2);
        // false keeps every host; singleConnection narrowing is not used here.
        Pair<Runnable, List<CommandArgument>> connectionMethod = ConnectionArgs.buildHostArgs(this, meta, false);

        // add connection args with pre-opened tunnel
        finalArgs.addAll(connectionMethod.getSecond());

        // add initial args
        finalArgs.addAll(initialArgs);
        // When launch succeeds, cleanup is handed to the process. If super.execute throws, the
        // finally block closes the tunnels at once so they are not left open.
        boolean launched = false;

        try {
            ShellProcess process = super.execute(meta, finalArgs);
            process.addCleanupTask(connectionMethod.getFirst());
            launched = true;

            return process;
        } finally {
            // if the shell failed to launch, clean up here
            if (!launched) {
                connectionMethod.getFirst().run();
            }
        }
    }

}
