package t3.eldanex.mongodb.app;

import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionLogger;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Runs a masking configuration that the main window hands over: each unit on the configuration's open
 * connection, in the background, into the run log. The columns are the units' own rules.
 */
public class MaskingScheduler {

    public void schedule(MaskingUnitFactory factory, List columnConfigs, boolean runOnce) {
        // Only an open connection is used; when none is open, the error is logged and nothing
        // runs.
        Connection connection = ConnectionManager.getInstance().getConnection(factory.getConnectionId());
        if (connection == null) {
            ActionLogger.addErrorText("Masking: the connection is not open");
            return;
        }
        Thread thread = new Thread(() -> {
            // The units run one after another on a single daemon thread; an exception in one ends
            // the run and skips the rest.
            for (MaskingUnit unit : factory.getUnits())
                unit.run(connection);
        }, "Masking " + factory.getId());
        thread.setDaemon(true);
        thread.start();
    }
}
