/*
 * Builds TabArea instances on a plain shell and drives them through their containers. The open
 * helper creates a container, sets its title and fills it with an anonymous TabItemBase whose
 * state is null. The tests then select, look up, dispose and close tabs. GuardedTab, a CloseGuard,
 * shows that close() asks canClose() before it disposes anything.
 */
package t3.utils.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.CloseGuard;
import t3.utils.state.StateHolder;

/** The main window's tab folder opens tabs, shows them, keeps a tab with unsaved work open, closes them and moves them to another window. */
class TabAreaTest {

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    private static TabContainer open(final TabArea area, final String title) {
        final TabContainer item = area.createItem(area.getComposite(), false);
        item.setText(title);
        item.setControl(new TabItemBase(area, SWT.NONE) {
            @Override
            public StateHolder getState() {
                return null;
            }
        });
        return item;
    }

    @Test
    void opensShowsAndClosesTabs() {
        final TabArea area = new TabArea(shell, SWT.NONE);
        final TabContainer first = open(area, "first");
        final TabContainer second = open(area, "second");

        area.showTab(second.getContent());
        assertSame(second, area.getSelection());
        // findItem maps a content control back to the container that holds it.
        assertSame(first, area.findItem(first.getContent()));

        final Composite content = (Composite) first.getContent();
        // Disposing the container must also unregister it, so its former content is no longer
        // found.
        first.dispose();
        assertNull(area.findItem(content));
        // TabArea.of finds the area again from the shell it was built on.
        assertSame(area, TabArea.of(shell));
    }

    /** A content that refuses to close while it has unsaved work. */
    static final class GuardedTab extends TabItemBase implements CloseGuard {
        boolean unsaved = true;

        GuardedTab(final TabArea parent) {
            super(parent, SWT.NONE);
        }

        @Override
        public boolean canClose() {
            return !unsaved;
        }

        @Override
        public StateHolder getState() {
            return null;
        }
    }

    @Test
    void tabWithUnsavedWorkStaysOpenUntilSaved() {
        final TabArea area = new TabArea(shell, SWT.NONE);
        final TabContainer item = area.createItem(area, false);
        final GuardedTab content = new GuardedTab(area);
        item.setControl(content);

        // While canClose() says no, close() returns false and the container stays alive.
        assertFalse(item.close());
        assertFalse(item.isDisposed());

        content.unsaved = false;
        // Once canClose() agrees, close() returns true and the content is disposed as well.
        assertTrue(item.close());
        assertTrue(content.isDisposed());
    }
}
