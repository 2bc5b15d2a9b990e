package toolkit.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;

class TableLabelProviderTest {

    @Test
    void aSearchMatchIsHighlightedAsLongAsTheMatchedText() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DocsTableViewState state = new DocsTableViewState();
            DocumentRecord record = new DocumentRecord();
            DocumentElement city = new DocumentElement("city", FieldType.STRING, "Oslo and OSLO");
            city.setSearchMatch("os+lo", false, false);
            record.addField(city);
            DataColumn column = new DataColumn("city", FieldType.STRING);
            TableLabelProvider label = new TableLabelProvider(new DocsTableView(shell, null, state), state, column);

            StyledString text = label.styledTextOf(new TableRow(record));

            StyleRange[] highlights = Arrays.stream(text.getStyleRanges()).filter(r -> r.background != null).toArray(StyleRange[]::new);
            assertEquals(2, highlights.length);
            assertEquals(4, highlights[0].length);
            assertEquals(9, highlights[1].start);
            assertEquals(4, highlights[1].length);
        } finally {
            shell.dispose();
        }
    }
}
