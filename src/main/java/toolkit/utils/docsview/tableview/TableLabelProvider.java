/*
 * Supplies what a grid cell shows for one data column: text, type icon, colours, tooltip, and
 * styled text with search highlighting. Each Object-typed override casts its argument to TableRow
 * and delegates to the matching method. The cell's element comes from column.findElement. The
 * view's formatter, the controller settings, the monochrome flag and the column's collapsed state
 * decide what is shown. A compiled search pattern is cached here and shared across styledTextOf
 * calls.
 */
package toolkit.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.ColorUtils;
import t3.utils.TextUtils2;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.FieldTypeIcons;
import t3.utils.document.ColorExtension;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.document.SyncStatus;
import t3.utils.gui.Colors;
import t3.utils.gui.TextStyler;
import t3.utils.settings.AppSettings;
import t3.utils.table.RichLabelProvider;

class TableLabelProvider implements RichLabelProvider {
    private TextStyler normalStyle;
    private TextStyler highlightStyle;
    /**
     * Cache for styledTextOf. The pattern is compiled from lastPatternText using the caseSensitive
     * flag, and it is reused until the element being drawn differs in either value.
     */
    private Pattern pattern;
    private boolean caseSensitive;
    private String lastPatternText;

    final DocsTableViewState viewState;
    final DataColumn column;
    final DocsTableView tableView;

    TableLabelProvider(DocsTableView tableView,
                       DocsTableViewState viewState, DataColumn column) {
        this.tableView = tableView;
        this.viewState = viewState;
        this.column = column;
        normalStyle = new TextStyler(null);
        highlightStyle = new TextStyler(null,
                Colors.getHighlightForeground(), Colors.getHighlightBackground());
    }

    /**
     * Returns empty text for a null row, a collapsed column, or a row whose sync status is
     * SOURCE_ONLY_TARGET_SIDE or TARGET_ONLY_SOURCE_SIDE. A row without an element gets the
     * column's fallback text. Any other row gets the formatted value, passed to
     * TextUtils2.truncate with a limit of 256.
     */
    public String textOf(TableRow row) {
        if (row == null)
            return "";
        if (viewState.isCollapsed(column))
            return "";

        if (EnumSet.of(SyncStatus.SOURCE_ONLY_TARGET_SIDE, SyncStatus.TARGET_ONLY_SOURCE_SIDE).contains(row.getEntry()
                .getSyncStatus()))
            return "";

        DocumentElement element = column.findElement(row).orElse(null);
        if (element == null)
            return column.getFallbackText(row);

        return TextUtils2.truncate(tableView.valueFormatter
                .format(element), 256);
    }

    public Image imageOf(TableRow row) {
        // Monochrome mode or disabled type icons return null before the row is examined. The type
        // comes from the element when there is one, otherwise from column.findFieldType.
        boolean showTypeIcons = tableView.controller.isShowTypeIcons();
        if (tableView.monochrome || !showTypeIcons)
            return null;

        if (row == null)
            return null;
        if (viewState.isCollapsed(column))
            return null;
        FieldType fieldType = column.findElement(row)
                .map(d -> d.getFieldType())
                .orElseGet(() -> column.findFieldType(row)
                        .orElse(null));

        if (fieldType == null)
            return null;
        return FieldTypeIcons.getIcon(fieldType);
    }

    /**
     * The background depends only on the entry's sync status colour, so it applies to collapsed
     * columns too. Null leaves the default background.
     */
    public Color backgroundOf(TableRow row) {
        if (row == null)
            return null;

        Color back = null;
        if (row.getEntry().getSyncStatus() != null)
            back = row.getEntry().getSyncStatus().getSyncColour();

        return back;
    }

    /**
     * No element or no search match gives plain text, and a full match highlights all of it.
     * Otherwise the search text is compiled as a regular expression, and each match in the
     * displayed text is highlighted.
     */
    public StyledString styledTextOf(TableRow row) {

        DocumentElement element = column.findElement(row).orElse(null);
        final TextStyler normal = normalStyle;
        final TextStyler highlight = highlightStyle;

        StyledString str = new StyledString();

        if (element == null || !element.hasSearchMatch()) {
            str.append(textOf(row), normal);
            return str;
        }

        if (element.isFullMatch()) {
            str.append(textOf(row), highlight);
            return str;
        }

        String text = textOf(row);
        str.append(text, normal);
        String patternText = element.getSearchText();

        // Recompile only when the search text or case sensitivity changed
        if (pattern == null
                || element.isCaseSensitive() != caseSensitive
                || !patternText.equals(lastPatternText)) {
            int flags = 0;
            if (!element.isCaseSensitive()) {
                flags |= Pattern.CASE_INSENSITIVE;
            }
            caseSensitive = element.isCaseSensitive();
            lastPatternText = patternText;
            pattern = Pattern.compile(patternText, flags);
        }

        // Matching runs on the displayed, possibly truncated text, so no match is highlighted past
        // the cut or in a collapsed column's empty text. Example: a case-insensitive search for
        // "ab" on "xAbyab" records (1,2) and (4,2).
        Matcher m = pattern.matcher(text);

        List<int[]> list = new ArrayList<>();

        // Matches (start and length) are collected first, and styles are applied afterwards.
        while (m.find())
            list.add(new int[] { m.start(), m.end() - m.start() });

        for (int[] match: list) {
            str.setStyle(match[0], match[1], highlight);
        }

        return str;
    }

    /**
     * A ColorExtension on the element's document takes precedence, otherwise the type colour is
     * used. orElse evaluates typeColourOf even when the extension supplies a colour.
     */
    public Color foregroundOf(TableRow row) {
        if (row == null)
            return null;
        DocumentElement element = column.findElement(row)
                .orElse(null);
        if (element == null)
            return null;
        DocumentRecord document = element.getDocument();
        if (document == null)
            return null;
        return document.findExtension(ColorExtension.class)
                .map(ex -> ex.getColor())
                .orElse(typeColourOf(row));
    }

    /**
     * Returns null when monochrome is on, type colours are off, the column is collapsed, no field
     * type is found, or the type's colour setting gives no RGB. The type is found the same way as
     * in imageOf: element first, then column.
     */
    private Color typeColourOf(TableRow row) {
        boolean showTypeColours = tableView.controller
                .isShowTypeColours();
        if (tableView.monochrome || !showTypeColours)
            return null;
        if (viewState.isCollapsed(column))
            return null;

        FieldType fieldType = column.findElement(row)
                .map(d -> d.getFieldType())
                .orElseGet(() -> column.findFieldType(row)
                        .orElse(null));

        if (fieldType == null)
            return null;

        RGB rgb = ColorUtils
                .toRgb(AppSettings.getInstance().getTypeColour(fieldType));
        if (rgb == null)
            return null;

        return Colors.getColor(rgb);
    }

    /**
     * Null keeps the grid's default font for every cell.
     */
    public Font fontOf(TableRow row) {
        return null;
    }


    /**
     * Only ObjectId fields get a tooltip, which the view's formatter builds from the raw value.
     * Other types, and rows without an element, give null.
     */
    public String tooltipOf(TableRow row) {
        if (row == null)
            return null;
        DocumentElement element = column.findElement(row)
                .orElse(null);
        if (element == null)
            return null;
        FieldType fieldType = element.getFieldType();
        if (fieldType == null)
            return null;

        if (fieldType == FieldType.OBJECT_ID) {
            return tableView.valueFormatter.describeObjectId(element.getValue());
        }

        return null;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return styledTextOf((TableRow) element);
    }

    @Override
    public String getToolTipText(Object element) {
        return tooltipOf((TableRow) element);
    }

    @Override
    public Font getFont(Object element) {
        return fontOf((TableRow) element);
    }

    @Override
    public Color getForeground(Object element) {
        return foregroundOf((TableRow) element);
    }

    @Override
    public Color getBackground(Object element) {
        return backgroundOf((TableRow) element);
    }

    @Override
    public Image getImage(Object element) {
        return imageOf((TableRow) element);
    }

    @Override
    public String getText(Object element) {
        return textOf((TableRow) element);
    }
}
