/*
 * Captures the open tabs of one TabArea with TabSessionRestorer, disposes that area and reopens
 * the session into a new area on the same shell. NoteTab's state is a NoteState holding its text.
 * NoteState's restore builds a fresh NoteTab from the area the reader gives under "parent" and the
 * stored note, so the reopened tab is a new object with the old title and text.
 */
package t3.utils.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/** The open tabs are saved with their contents' states and opened again in a new main window. */
class TabSessionRestorerTest {

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    /** A tab content whose state is one text. */
    static final class NoteTab extends TabItemBase {
        final String note;

        NoteTab(final TabArea parent, final String note) {
            super(parent, SWT.NONE);
            this.note = note;
        }

        @Override
        public StateHolder getState() {
            final NoteState state = new NoteState();
            state.put("note", note);
            return state;
        }
    }

    static final class NoteState extends StateHolder {
        private static final long serialVersionUID = 1L;

        @Override
        public String getType() {
            return "NoteTab";
        }

        @Override
        public Stateful restore(final StateReader reader) {
            // The parent comes from the reader rather than from the saved state, so the rebuilt
            // tab is created inside the area being reopened into.
            return new NoteTab((TabArea) reader.get("parent"), (String) get("note"));
        }
    }

    @Test
    void tabsComeBackWithTheirState() {
        final TabArea before = TabArea.create(shell, w -> { });
        final TabContainer item = before.createItem(before, false);
        item.setText("My note");
        item.setControl(new NoteTab(before, "remember me"));
        // The session is captured while the tab still exists, before its area is disposed.
        final TabSessionRestorer.TabSession session = TabSessionRestorer.capture();
        before.dispose();

        final TabArea after = TabArea.create(shell, w -> { });
        TabSessionRestorer.reopen(after, session);

        assertEquals(1, after.getTabs().length);
        final TabContainer reopened = after.getTabs()[0];
        // The reopened container is a new object, yet it carries the old title and note.
        assertNotSame(item, reopened);
        assertEquals("My note", reopened.getText());
        assertEquals("remember me", ((NoteTab) reopened.getContent()).note);
    }
}
