package t3.reports.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import t3.reports.model.ReportBinding;

/**
 * Where reports are asked to be opened: the main window listens, a schema explorer asks.
 */
public class ConnectionSource {

    /**
     * Copy-on-write lets listeners be added while openReport iterates. A listener added during a
     * call misses that call.
     */
    private final List<BiConsumer<ReportBinding, String>> reportListeners = new CopyOnWriteArrayList<>();

    public void addReportListener(final BiConsumer<ReportBinding, String> listener) {
        reportListeners.add(listener);
    }

    /** Asks the listeners to open the report under the name. */
    public void openReport(final ReportBinding report, final String name) {
        // Listeners run in the order they were added. With none, the request is dropped, and an
        // exception stops the rest.
        reportListeners.forEach(listener -> listener.accept(report, name));
    }
}
