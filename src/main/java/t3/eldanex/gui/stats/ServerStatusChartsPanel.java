/*
 * Polls serverStatus on the admin database every two seconds and draws line charts of current
 * connections and of each operation counter's rate. sample starts a background read and schedules
 * itself again on the display's timer; each result comes back on the UI thread through add, which
 * appends to the per-series deques and asks for a repaint. paint scales all series to one shared
 * maximum. Polling begins only in create, as the constructor just builds the canvas and the empty
 * series.
 */
package t3.eldanex.gui.stats;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * Charts of the server's status over the last minutes: open connections and the operations per
 * second of each kind, from serverStatus read every two seconds while the panel is open.
 */
public class ServerStatusChartsPanel extends TabItemBase {

    private static final int INTERVAL_MILLIS = 2000;
    /**
     * With one sample every 2000 ms, 150 samples span five minutes of history.
     */
    private static final int SAMPLES = 150;
    private static final List<String> OPERATIONS = List.of("insert", "query", "update", "delete", "command");
    /**
     * Six colours for six series; paint cycles through them by index, so a seventh series would
     * reuse the first.
     */
    private static final int[] COLOURS = { SWT.COLOR_DARK_BLUE, SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_RED,
        SWT.COLOR_DARK_MAGENTA, SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_YELLOW };

    /** Per series (connections, then each operation per second), the latest values, oldest first. */
    private final Map<String, Deque<Double>> series = new LinkedHashMap<>();
    /**
     * The status before the latest one; opcounters are totals since server start, so rates need
     * the difference between two reads.
     */
    private Document previous;
    private final Canvas canvas;

    protected ServerStatusChartsPanel(final Composite parent, final Connection connection) {
        super(parent, SWT.NONE, connection);
        setLayout(new FillLayout());
        canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
        canvas.addPaintListener(event -> paint(event.gc, canvas.getClientArea()));
        series.put("connections", new ArrayDeque<>());
        OPERATIONS.forEach(operation -> series.put(operation + "/s", new ArrayDeque<>()));
    }

    public static ServerStatusChartsPanel create(final TabArea parent, final Connection connection) {
        final ServerStatusChartsPanel panel = new ServerStatusChartsPanel(parent, connection);
        panel.sample();
        return panel;
    }

    /** Reads the status in the background, adds it to the charts and reads again after the interval. */
    private void sample() {
        new BackgroundThread(() -> {
            try {
                final Document status = getConnection().getDatabase("admin").runCommand(new Document("serverStatus", 1));
                UiUtils.asyncExecIfAlive(this, () -> add(status));
            } catch (final RuntimeException e) {
                org.pmw.tinylog.Logger.warn(e, "Could not read the server status");
            }
        }, "Server status charts").start();
        // The next sample is scheduled whether or not this read succeeds, and stops once the panel
        // is disposed; reads do not wait for each other, so a slow server can have several in
        // flight.
        getDisplay().timerExec(INTERVAL_MILLIS, () -> {
            if (!isDisposed()) {
                sample();
            }
        });
    }

    private void add(final Document status) {
        final Document connections = status.get("connections", new Document());
        append("connections", ((Number) connections.getOrDefault("current", 0)).doubleValue());
        final Document counters = status.get("opcounters", new Document());
        // On the first status there is no previous one, so only connections gets a point and the
        // rate series start one sample later.
        final Document previousCounters = previous == null ? null : previous.get("opcounters", new Document());
        for (final String operation : OPERATIONS) {
            if (previousCounters != null) {
                final double delta = ((Number) counters.getOrDefault(operation, 0)).doubleValue()
                    - ((Number) previousCounters.getOrDefault(operation, 0)).doubleValue();
                // Rate per second: 300 more inserts over the 2000 ms interval give 300 * 1000 /
                // 2000 = 150 per second; a counter that drops, as after a server restart, gives a
                // negative point.
                append(operation + "/s", delta * 1000 / INTERVAL_MILLIS);
            }
        }
        previous = status;
        canvas.redraw();
    }

    private void append(final String name, final double value) {
        final Deque<Double> values = series.get(name);
        values.addLast(value);
        // Keeps at most SAMPLES values per series by dropping the oldest.
        if (values.size() > SAMPLES) {
            values.removeFirst();
        }
    }

    private void paint(final GC gc, final Rectangle area) {
        // One maximum over every series, at least 1, so an idle server with all zeros draws along
        // the bottom without dividing by zero.
        final double max = Math.max(1, series.values().stream().flatMap(Deque::stream).mapToDouble(Double::doubleValue).max().orElse(1));
        final int top = UiUtils.scale(20);
        final int height = Math.max(1, area.height - top - UiUtils.scale(4));
        gc.drawText("max " + Math.round(max), 2, 2, true);
        int legend = UiUtils.scale(80);
        int colour = 0;
        for (final Map.Entry<String, Deque<Double>> entry : series.entrySet()) {
            gc.setForeground(getDisplay().getSystemColor(COLOURS[colour++ % COLOURS.length]));
            gc.drawText(entry.getKey(), legend, 2, true);
            legend += gc.textExtent(entry.getKey()).x + UiUtils.scale(12);
            // Right-aligns each series: with a 600-pixel width and 30 values the line starts at
            // 600 - 30 * 600 / 150 = 480 and steps 4 pixels per value.
            int x = area.width - entry.getValue().size() * area.width / SAMPLES;
            Integer lastX = null;
            int lastY = 0;
            for (final double value : entry.getValue()) {
                final int y = top + height - (int) (value * height / max);
                if (lastX != null) {
                    gc.drawLine(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                x += Math.max(1, area.width / SAMPLES);
            }
        }
    }

    /** The panel keeps no session state. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
