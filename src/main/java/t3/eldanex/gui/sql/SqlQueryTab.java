/*
 * Turns one SQL SELECT into a MongoDB find or aggregation on the tab's database and shows the
 * documents as JSON. run reads the text on the UI thread and calls query in the background. query
 * splits the text into tokens with one regular expression and parses them by recursive descent,
 * with next, accept, expect, name and value moving a shared position. Without functions or GROUP
 * BY the parts drive a find; otherwise they become a $match, $group, $project pipeline followed by
 * $sort, $skip and $limit. Every error is thrown as an exception whose message is shown in place
 * of results.
 */
package t3.eldanex.gui.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.BsonNull;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellProvider;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.ui.tabs.CollectionAwareTab;

/**
 * The SQL query tab: a SELECT on a collection of the database, run as a find (or, with GROUP BY or COUNT, SUM,
 * AVG, MIN, MAX, as an aggregation), and the documents it gives. Understood: {@code SELECT * | field | FUNCTION(field
 * or *) [AS name], ... FROM collection [WHERE condition] [GROUP BY field, ...] [ORDER BY field [ASC|DESC], ...]
 * [LIMIT n [OFFSET m]]}; conditions compare a field with a value (=, !=, <>, <, <=, >, >=, LIKE, IN (...),
 * IS [NOT] NULL) and join with AND, OR, NOT and parentheses.
 */
public class SqlQueryTab extends TabItemBase implements CollectionAwareTab {

    /**
     * Each match skips leading spaces and takes one token, trying in order: a single-quoted string
     * where '' stands for a quote, a backquoted or double-quoted name, an integer or decimal with
     * an optional minus, an operator or punctuation, then a run of word characters, dots and $. So
     * "a<='x'" gives a, <=, 'x', and "-5" is one number.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(`[^`]*`|\"[^\"]*\")|(-?\\d+(?:\\.\\d+)?)|(<=|>=|<>|!=|[=<>(),*])|([\\w.$]+))");

    private final String collectionName;
    final Text sql;
    final Text result;
    /**
     * Parse state of the current query, shared by all parser methods and reset at the start of
     * query.
     */
    private List<String> tokens;
    private int position;

    public static SqlQueryTab create(final TabArea parent, final int style, final Connection connection,
            final String databaseName, final String collectionName, final ShellProvider appWindow,
            final TabContainer tab) {
        final SqlQueryTab sqlTab = new SqlQueryTab(parent, style, connection, databaseName, collectionName);
        tab.setShowClose(true);
        tab.setText("SQL: " + databaseName);
        tab.setControl(sqlTab);
        return sqlTab;
    }

    private SqlQueryTab(final Composite parent, final int style, final Connection connection, final String databaseName,
            final String collectionName) {
        super(parent, style, connection, databaseName);
        this.collectionName = collectionName;
        setLayout(new GridLayout());
        final Button run = new Button(this, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> run());
        final SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sql = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        sql.setText("SELECT * FROM " + (collectionName == null ? "" : collectionName));
        result = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** Runs the query in the background and shows its documents, or why it could not run. */
    void run() {
        // The text is read here on the UI thread, because SWT widgets can't be read from the
        // background thread that runs the query.
        final String text = sql.getText();
        result.setText("");
        new BackgroundThread(() -> {
            String shown;
            try {
                shown = query(text).stream().map(d -> d.toJson(AppSettings.getInstance().getFormatOptions()))
                        .collect(Collectors.joining(",\n"));
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught, and their message takes the place of the
                // documents.
                shown = e.getMessage();
            }
            final String finalShown = shown;
            UiUtils.asyncExec(this, () -> result.setText(finalShown));
        }, "SQL Query").start();
    }

    /** The documents the SELECT gives. */
    synchronized List<Document> query(final String text) {
        tokens = new ArrayList<>();
        final Matcher matcher = TOKEN.matcher(text.strip());
        // lookingAt matches at the region's start, and the region then moves past each match, so
        // tokens are read back to back with nothing skipped.
        while (matcher.lookingAt()) {
            tokens.add(matcher.group().strip());
            matcher.region(matcher.end(), matcher.regionEnd());
        }
        // Leftover text holds a character that no alternative matches; "SELECT * FROM c;" fails
        // with "Unexpected text: ;".
        if (matcher.regionStart() < matcher.regionEnd()) {
            throw new IllegalArgumentException("Unexpected text: " + text.strip().substring(matcher.regionStart()));
        }
        position = 0;
        expect("SELECT");
        final Document projection = new Document();
        final Document accumulators = new Document();
        if (!accept("*")) {
            do {
                final String name = name();
                if (accept("(")) {
                    final String function = name.toLowerCase(Locale.ROOT);
                    final String argument = accept("*") ? null : name();
                    expect(")");
                    // Without AS, COUNT(*) is named count and SUM(price.net) sum_price_net: the
                    // lowercased function, then the argument with dots turned into underscores.
                    final String alias = accept("AS") ? name() : argument == null ? function : function + "_" + argument.replace('.', '_');
                    accumulators.append(alias, accumulator(function, argument));
                } else {
                    projection.append(name, 1);
                }
            } while (accept(","));
        }
        expect("FROM");
        final String from = name();
        final Document filter = accept("WHERE") ? or() : new Document();
        final List<String> groupBy = new ArrayList<>();
        if (accept("GROUP")) {
            expect("BY");
            do {
                groupBy.add(name());
            } while (accept(","));
        }
        final Document sort = new Document();
        if (accept("ORDER")) {
            expect("BY");
            do {
                final String field = name();
                if (!accept("ASC") && accept("DESC")) {
                    sort.append(field, -1);
                } else {
                    sort.append(field, 1);
                }
            } while (accept(","));
        }
        Integer limit = null;
        Integer skip = null;
        if (accept("LIMIT")) {
            // A LIMIT or OFFSET that is not an int fails in parseInt, and that exception's message
            // is shown.
            limit = Integer.parseInt(next());
            if (accept("OFFSET")) {
                skip = Integer.parseInt(next());
            }
        }
        if (position < tokens.size()) {
            throw new IllegalArgumentException("Unexpected text: " + tokens.get(position));
        }
        final MongoCollection<Document> collection = getConnection().getDatabase(getDatabaseName()).getCollection(from);
        if (accumulators.isEmpty() && groupBy.isEmpty()) {
            final FindIterable<Document> find = collection.find(filter).projection(projection).sort(sort);
            if (limit != null) {
                find.limit(limit);
            }
            if (skip != null) {
                find.skip(skip);
            }
            return find.into(new ArrayList<>());
        }
        // Group fields are keyed in _id with dots made underscores, then brought back under their
        // names. GROUP BY address.city gives _id {address_city: "$address.city"} and output
        // "address.city": "$_id.address_city", with _id left out.
        final Document groupId = new Document();
        final Document output = new Document("_id", 0);
        for (final String field : groupBy) {
            groupId.append(field.replace('.', '_'), "$" + field);
            output.append(field, "$_id." + field.replace('.', '_'));
        }
        // A plain field in the SELECT list is allowed here only when it is also grouped on.
        for (final String field : projection.keySet()) {
            if (!groupBy.contains(field)) {
                throw new IllegalArgumentException(field + " must be in GROUP BY");
            }
        }
        accumulators.keySet().forEach(alias -> output.append(alias, 1));
        final Document group = new Document("_id", groupId);
        group.putAll(accumulators);
        // $match filters before grouping; sort, offset and limit follow the $project, so they act
        // on grouped rows and use output names such as aliases.
        final List<Document> pipeline = new ArrayList<>(List.of(new Document("$match", filter), new Document("$group", group),
                new Document("$project", output)));
        if (!sort.isEmpty()) {
            pipeline.add(new Document("$sort", sort));
        }
        if (skip != null) {
            pipeline.add(new Document("$skip", skip));
        }
        if (limit != null) {
            pipeline.add(new Document("$limit", limit));
        }
        return collection.aggregate(pipeline).into(new ArrayList<>());
    }

    /** COUNT(*) counts the documents, COUNT(field) those with a value; SUM, AVG, MIN and MAX take the field's values. */
    private static Document accumulator(final String function, final String argument) {
        // COUNT(*) adds 1 per document; COUNT(field) adds 1 only when the field's value compares
        // greater than null, else 0.
        if (function.equals("count")) {
            return new Document("$sum", argument == null ? (Object) 1
                    : new Document("$cond", List.of(new Document("$gt", List.of("$" + argument, new BsonNull())), 1, 0)));
        }
        // SUM, AVG, MIN and MAX need a field, so SUM(*) fails, as does any other function name;
        // each maps to the MongoDB accumulator of the same name.
        if (argument == null || !List.of("sum", "avg", "min", "max").contains(function)) {
            throw new IllegalArgumentException("Unknown function: " + function + "(" + (argument == null ? "*" : argument) + ")");
        }
        return new Document("$" + function, "$" + argument);
    }

    /**
     * OR joins AND groups, so AND binds tighter: "a = 1 OR b = 2 AND c = 3" gives $or of a = 1 and
     * the $and of the other two. A single term comes back unwrapped.
     */
    private Document or() {
        final List<Document> terms = new ArrayList<>(List.of(and()));
        while (accept("OR")) {
            terms.add(and());
        }
        return terms.size() == 1 ? terms.get(0) : new Document("$or", terms);
    }

    private Document and() {
        final List<Document> factors = new ArrayList<>(List.of(factor()));
        while (accept("AND")) {
            factors.add(factor());
        }
        return factors.size() == 1 ? factors.get(0) : new Document("$and", factors);
    }

    private Document factor() {
        // NOT takes only the next factor and wraps it in $nor, matching documents the factor
        // doesn't match; "NOT a = 1 AND b = 2" negates a = 1 alone.
        if (accept("NOT")) {
            return new Document("$nor", List.of(factor()));
        }
        if (accept("(")) {
            final Document inner = or();
            expect(")");
            return inner;
        }
        final String field = name();
        if (accept("IS")) {
            final boolean not = accept("NOT");
            expect("NULL");
            return new Document(field, new Document(not ? "$ne" : "$eq", null));
        }
        if (accept("IN")) {
            expect("(");
            final List<Object> values = new ArrayList<>();
            do {
                values.add(value());
            } while (accept(","));
            expect(")");
            return new Document(field, new Document("$in", values));
        }
        if (accept("LIKE")) {
            // The regex is anchored at both ends: % becomes .*, _ becomes ., and every other
            // character is quoted, so 'a%' gives ^\Qa\E.*$. A value that is not a string fails the
            // cast.
            final String like = (String) value();
            final StringBuilder regex = new StringBuilder("^");
            for (final char c : like.toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return new Document(field, new Document("$regex", regex.append('$').toString()));
        }
        final String operator = next();
        final String mongoOperator;
        switch (operator) {
            case "=": mongoOperator = "$eq"; break;
            case "!=": case "<>": mongoOperator = "$ne"; break;
            case "<": mongoOperator = "$lt"; break;
            case "<=": mongoOperator = "$lte"; break;
            case ">": mongoOperator = "$gt"; break;
            case ">=": mongoOperator = "$gte"; break;
            default: throw new IllegalArgumentException("Unknown operator: " + operator);
        }
        return new Document(field, new Document(mongoOperator, value()));
    }

    private Object value() {
        final String token = next();
        // The quotes are cut off and each doubled quote becomes one, so 'it''s' gives it's.
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        // Whole numbers that fit an int stay int and larger ones become long: 42 is an int,
        // 3000000000 a long. A number too large for a long fails in parseLong.
        if (token.matches("-?\\d+")) {
            final long number = Long.parseLong(token);
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        if (token.matches("-?\\d+\\.\\d+")) {
            return Double.parseDouble(token);
        }
        // TRUE, FALSE and NULL match in any case; anything else, such as a quoted name, is not a
        // value.
        switch (token.toUpperCase(Locale.ROOT)) {
            case "TRUE": return true;
            case "FALSE": return false;
            case "NULL": return null;
            default: throw new IllegalArgumentException("Not a value: " + token);
        }
    }

    private String name() {
        final String token = next();
        // The quotes are cut off; a quoted name may hold spaces, and a quoted keyword such as
        // `order` is never taken for that keyword by accept.
        if (token.startsWith("`") || token.startsWith("\"")) {
            return token.substring(1, token.length() - 1);
        }
        // An unquoted token must be a run of word characters, dots and $, so "(" or a quoted
        // string fails here.
        if (!token.matches("[\\w.$]+")) {
            throw new IllegalArgumentException("Not a name: " + token);
        }
        return token;
    }

    private String next() {
        if (position >= tokens.size()) {
            throw new IllegalArgumentException("The query ends too early");
        }
        return tokens.get(position++);
    }

    private boolean accept(final String keyword) {
        // Keywords match in any case, so select equals SELECT; the position moves only on a match.
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(keyword)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(final String keyword) {
        if (!accept(keyword)) {
            throw new IllegalArgumentException(keyword + " expected"
                    + (position < tokens.size() ? " at: " + tokens.get(position) : ""));
        }
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
