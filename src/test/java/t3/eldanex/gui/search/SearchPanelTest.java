/*
 * Checks how SearchPanel.pasteQuery fills the panel's query fields. A pasted find statement is
 * split into filter, projection, sort, skip and limit, and the JSON parts come back re-quoted and
 * re-spaced. A bare document replaces only the filter. Text that cannot be parsed opens a "Failed
 * to paste" dialog that shows that text, and the filter stays empty.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.lic.ui.Widgets;

class SearchPanelTest {

    private final Shell shell = new Shell();
    private final SearchPanel panel = new SearchPanel(shell, () -> { }, () -> "users");

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void aPastedFindStatementFillsTheQueryFields() {
        panel.pasteQuery("db.users.find({ age: 30 }, { name: 1 }).sort({ name: -1 }).skip(2).limit(5)");
        assertEquals(List.of("{\"age\": 30}", "{\"name\": 1}", "{\"name\": -1}", 2, 5),
                List.of(panel.getFilter(), panel.getProjection(), panel.getSort(), panel.getSkip(), panel.getLimit()));
        // This second paste is kept verbatim as the filter, while the projection from the first
        // paste stays in place.
        panel.pasteQuery("{ \"city\": \"Berlin\" }");
        assertEquals(List.of("{ \"city\": \"Berlin\" }", "{\"name\": 1}"), List.of(panel.getFilter(), panel.getProjection()));
    }

    @Test
    void aPasteThatIsNoQueryShowsTheSyntaxError() {
        // A one-element array lets the dialog callback hand back the text it found.
        String[] shown = { null };
        Widgets.whenShellOpens("Failed to paste", dialog -> {
            shown[0] = Widgets.find(dialog, org.eclipse.swt.widgets.Text.class).get(0).getText();
            dialog.close();
        });
        panel.pasteQuery("{ city: ");
        assertEquals("{ city: ", shown[0]);
        assertEquals("", panel.getFilter());
    }
}
