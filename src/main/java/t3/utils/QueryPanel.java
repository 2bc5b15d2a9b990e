/*
 * Builds a two-column grid of labelled single-line fields for the query, projection and sort, plus
 * skip and limit spinners when asked; every field calls the one change listener on each edit. The
 * getters return the raw texts, setQuery and setFindQuery fill the fields, and setReadOnly locks
 * them. getInvalidParts hands the three texts to QueryValidator. Skip and limit stay null when
 * they are not shown, so each method that touches them checks skip first.
 */
package t3.utils;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.exceptions.ParseException;
import t3.utils.json.JsonFormatter;
import t3.utils.query.builder.FindQueryBuilder;

/**
 * Fields for a find query: query, projection and sort as JSON, and optionally skip and limit.
 */
public class QueryPanel extends Composite {

    private final Text query;

    private final Text projection;

    private final Text sort;

    /**
     * Null unless withSkipAndLimit was true; limit is always created together with it, so checking
     * skip alone covers both.
     */
    private Spinner skip;

    private Spinner limit;

    /**
     * @param withSkipAndLimit whether the skip and limit fields are shown
     * @param changeListener runs on every edit
     */
    public QueryPanel(Composite parent, boolean withSkipAndLimit, Runnable changeListener, Color background) {
        super(parent, SWT.NONE);
        // Two columns: each label() call fills the left cell and the Text or Spinner made next
        // fills the right one, so fields must be added in label-control pairs.
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setBackground(background);
        query = field("Query", changeListener);
        projection = field("Projection", changeListener);
        sort = field("Sort", changeListener);
        if (withSkipAndLimit) {
            skip = number("Skip", changeListener);
            limit = number("Limit", changeListener);
        }
    }

    private Label label(String text) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
        label.setBackground(getBackground());
        return label;
    }

    private Text field(String name, Runnable changeListener) {
        label(name);
        Text text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setMessage("{}");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // SWT modify listeners also fire when setText changes the text, so setQuery and
        // setFindQuery call the change listener for each field they change.
        text.addModifyListener(e -> changeListener.run());
        return text;
    }

    private Spinner number(String name, Runnable changeListener) {
        label(name);
        Spinner spinner = new Spinner(this, SWT.BORDER);
        // The minimum stays at SWT's default of 0, so skip and limit are never negative; the
        // maximum is raised from the default of 100.
        spinner.setMaximum(Integer.MAX_VALUE);
        spinner.addModifyListener(e -> changeListener.run());
        return spinner;
    }

    public String getQuery() {
        return query.getText();
    }

    public String getProjection() {
        return projection.getText();
    }

    public String getSort() {
        return sort.getText();
    }

    /**
     * 0 when the field is not shown.
     */
    public int getSkip() {
        return skip == null ? 0 : skip.getSelection();
    }

    public int getLimit() {
        return limit == null ? 0 : limit.getSelection();
    }

    public void setQuery(String filter, String projection, String sort, int skip, int limit) {
        query.setText(filter == null ? "" : filter);
        this.projection.setText(projection == null ? "" : projection);
        this.sort.setText(sort == null ? "" : sort);
        if (this.skip != null) {
            this.skip.setSelection(skip);
            this.limit.setSelection(limit);
        }
    }

    /** Shows the parts of a find query in the fields. */
    public void setFindQuery(FindQueryBuilder query) {
        JsonFormatter formatter = new JsonFormatter();
        // A null projection or sort becomes an empty field, and a null skip or limit becomes 0;
        // the filter goes to the formatter as is.
        setQuery(formatter.format(query.getFilter()), query.getProjection() == null ? "" : formatter.format(query.getProjection()),
                query.getSort() == null ? "" : formatter.format(query.getSort()),
                query.getSkip() == null ? 0 : query.getSkip(), query.getLimit() == null ? 0 : query.getLimit());
    }

    public void setReadOnly(boolean readOnly) {
        // The text fields stay enabled but uneditable, so their content can still be selected and
        // copied; the spinners are disabled instead.
        for (Text text : new Text[] { query, projection, sort }) {
            text.setEditable(!readOnly);
        }
        if (skip != null) {
            skip.setEnabled(!readOnly);
            limit.setEnabled(!readOnly);
        }
    }

    /**
     * The parts that are not valid JSON documents, with their errors.
     */
    public Map<QueryPart, ParseException> getInvalidParts() {
        // Reads the current texts; skip and limit are spinner numbers and need no check.
        return QueryValidator.validate(getQuery(), getProjection(), getSort());
    }
}
