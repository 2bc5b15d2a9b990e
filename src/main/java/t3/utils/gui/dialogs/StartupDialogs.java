package t3.utils.gui.dialogs;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.widgets.Shell;

/**
 * Messages raised while the program starts, before its window exists; shown once it does.
 */
public final class StartupDialogs {

    /**
     * Guarded by the class lock: add and poll are synchronized, so messages may be added from any
     * thread.
     */
    private static final Deque<String[]> PENDING = new ArrayDeque<>();

    private StartupDialogs() {
    }

    /**
     * Keeps a message for the main window.
     */
    public static synchronized void add(String title, String message) {
        PENDING.add(new String[] { title, message });
    }

    /**
     * Shows the kept messages, oldest first.
     */
    public static void showPending(Shell shell) {
        String[] next;
        // Each message is taken under the lock but shown outside it, so adding while a box is open
        // does not block; messages added meanwhile are shown in this same loop.
        while ((next = poll()) != null) {
            MessageDialogs.showInfo(shell, next[0], next[1]);
        }
    }

    private static synchronized String[] poll() {
        return PENDING.poll();
    }
}
