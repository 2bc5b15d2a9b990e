/*
 * Recognises shell statements that query a collection of db and turns them into find operations.
 * isCollectionCall and its find/aggregate wrappers check the parse tree statically, and
 * ParsedCommand uses isQueryStatement to pick out its query statements. toOperation defers
 * buildOperation, which walks the same call chain from the outermost call inward. It evaluates the
 * source text of each argument through evaluateValue and records the method calls together with
 * the database and collection names. programText and statementText pretty-print trees and fall
 * back to normalized raw text when formatting throws.
 */
package t3.utils.shell.parse;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.TextUtils2;
import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.exceptions.ParseException;
import t3.utils.operation.model.FindQueryBuilder;
import t3.utils.operation.model.MethodCall;
import t3.utils.operation.model.OperationBuilder;
import t3.utils.shell.DocumentConverter;
import t3.utils.parse.AdditiveContext;
import t3.utils.parse.ArgListContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.CallChainContext;
import t3.utils.parse.ChainContext;
import t3.utils.parse.ChainedCallContext;
import t3.utils.parse.ExpressionContext;
import t3.utils.parse.IndexCallContext;
import t3.utils.parse.LiteralContext;
import t3.utils.parse.MemberCallContext;
import t3.utils.parse.NameContext;
import t3.utils.parse.NameRefContext;
import t3.utils.parse.ProgramContext;
import t3.utils.parse.StatementContext;
import t3.utils.shell.format.ExpressionPrinter;
import t3.utils.shell.parse.document.DocumentParser;


public class QueryAnalyzer {

    /**
     * Method names that may follow the find or aggregate call in a chain, as in
     * db.c.find().sort(...).limit(...); aggregate statements are checked against this same set.
     */
    private static final Set FIND_OPTION_NAMES = ImmutableSet.of(
            "_addSpecial",
            "addOption",
            "batchSize",
            "hint",
            "limit",
            "max",
            "maxTimeMS",
            "min",
            "pretty",
            "readPref",
            "showDiskLoc",
            "skip",
            "snapshot",
            "sort");

    /**
     * This is a per-instance parser, so evaluateValue and buildOperation need a QueryAnalyzer
     * instance, while the shape checks are static.
     */
    private final DocumentParser documentParser = new DocumentParser();


    public static String programText(String text, ProgramContext programContext) {
        // Any exception from the printer, not only a parse error, falls back to the normalized
        // original text; statementText does the same for a single statement.
        try {
            return ExpressionPrinter.formatUnit(programContext);
        }
        catch (Exception e) {
            return TextUtils.normalize(text);
        }
    }

    public static String statementText(String text, StatementContext statementContext) {
        try {
            return ExpressionPrinter.formatProgram(statementContext);
        }
        catch (Exception e) {
            return TextUtils.normalize(text);
        }
    }

    public static List /*<Statement>*/ collectStatements(ParserRuleContext ctx) {
        List /*<Statement>*/ result = new ArrayList();
        // Only top-level statements are collected, in tree-walk order, which follows the source
        // order.
        ParseTreeWalker.DEFAULT.walk(new StatementCollector(result), ctx);
        return result;
    }

    // Checks whether the statement is a call chain of allowed methods ending in a call of methodName
    // on a collection of "db" (optionally via getCollection and getSiblingDB/getSisterDB).
    public static boolean isCollectionCall(String methodName, Set /*<String>*/ allowedMethods, StatementContext statement) {
        // The statement must be a call chain whose arguments hold exactly one expression, and that
        // expression must be a chained call; every failed shape check returns false instead of
        // throwing.
        ChainContext chainContext = statement.chain();
        if (chainContext == null) {
            return false;
        }
        CallChainContext callChainContext = chainContext.callChain();
        if (callChainContext == null) {
            return false;
        }
        ArgumentsContext argumentsContext = callChainContext.arguments();
        if (argumentsContext == null) {
            return false;
        }
        List /*<ExpressionContext>*/ arguments = argumentsContext.expressions();
        if (arguments.size() != 1) {
            return false;
        }
        if (!(arguments.get(0) instanceof ChainedCallContext)) {
            return false;
        }

        // The loop starts at the outermost call and moves inward: for db.c.find({}).limit(3), aec
        // first covers limit(3) and then find({}).
        ChainedCallContext aec = (ChainedCallContext) arguments.get(0);
        while (true) {
            if (!(aec.expression() instanceof MemberCallContext)) {
                return false;
            }
            Logger.debug("aec: " + aec.getText());
            MemberCallContext mde = (MemberCallContext) aec.expression();
            Logger.debug("mde: " + mde.getText());
            NameRefContext nameRefContext = mde.nameRef();
            if (nameRefContext == null) {
                return false;
            }
            // The callee name must reduce to a single terminal through single-child nodes; any
            // node with several children means it is not a plain name.
            ParseTree leaf = nameRefContext;
            while (leaf.getChildCount() > 0) {
                if (leaf.getChildCount() == 1) {
                    leaf = leaf.getChild(0);
                } else {
                    return false;
                }
            }
            if (!(leaf instanceof TerminalNodeImpl)) {
                return false;
            }
            String name = leaf.getText();
            // The target method is found, so its receiver must now name a collection of db.
            if (methodName.equals(name)) {
                ExpressionContext db;
                ExpressionContext ex = mde.expression();
                // Three receiver shapes are accepted: db.c, db['c'], and ...getCollection(...),
                // whose own receiver becomes the candidate database expression.
                if (ex instanceof MemberCallContext) {
                    db = ((MemberCallContext) ex).expression();
                } else if (ex instanceof IndexCallContext) {
                    db = ((IndexCallContext) ex).expression();
                } else if (ex instanceof ChainedCallContext) {
                    ChainedCallContext ctx = (ChainedCallContext) ex;
                    if (ctx.expression() instanceof MemberCallContext) {
                        MemberCallContext mdeCtx = (MemberCallContext) ctx.expression();
                        // The match is on text without spaces, such as db.getCollection, because
                        // getText joins the token texts.
                        if (mdeCtx.getText().endsWith(".getCollection")) {
                            db = mdeCtx.expression();
                        } else {
                            db = null;
                        }
                    } else {
                        db = null;
                    }
                } else {
                    db = null;
                }
                if (db == null) {
                    return false;
                }

                // Any number of getSiblingDB or getSisterDB calls may be unwrapped, as in
                // db.getSiblingDB('a').getSisterDB('b').c, before the base must be the bare name
                // db.
                while (db instanceof ChainedCallContext) {
                    ChainedCallContext ctx = (ChainedCallContext) db;
                    if (ctx.expression() instanceof MemberCallContext) {
                        MemberCallContext mdeCtx = (MemberCallContext) ctx.expression();
                        String mdeText = mdeCtx.getText();
                        if (mdeText.endsWith(".getSiblingDB") || mdeText.endsWith(".getSisterDB")) {
                            db = mdeCtx.expression();
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                if (!(db instanceof NameContext)) {
                    return false;
                }

                NameContext dbName = (NameContext) db;
                // Only a bare identifier named db is accepted; any other variable, as in
                // mydb.c.find(), returns false.
                return "db".equals(dbName.identifier().getText());
            }
            // Calls before the target must be allowed options, and each must be called on another
            // call, not on a name or an index.
            if (!allowedMethods.contains(name)) {
                return false;
            }
            ExpressionContext next = mde.expression();
            if (!(next instanceof ChainedCallContext)) {
                return false;
            }
            aec = (ChainedCallContext) next;
        }
    }

    public Creator toOperation(StatementContext statement) {
        // Nothing is parsed until the Creator is invoked, so a ParseException comes from create()
        // and not from here.
        return (() -> buildOperation(statement));
    }

    /**
     * Precondition: the statement has the shape isCollectionCall accepts, and the unchecked casts
     * below depend on it.
     */
    private FindQueryBuilder buildOperation(StatementContext statement) throws ParseException {
        String databaseName = null;
        String collectionName = null;
        OperationBuilder operationBuilder = new OperationBuilder();
        ChainedCallContext aec = (ChainedCallContext) statement.chain().callChain().arguments().expression(0);
        // Walks from the outermost call inward; for db.users.find({a:1}).limit(5), the limit call
        // is handled before find.
        while (aec.expression() instanceof MemberCallContext) {
            MemberCallContext mde = (MemberCallContext) aec.expression();
            String methodName = mde.nameRef().getText();
            boolean findOperation = "find".equals(methodName);
            ArgListContext argListContext = aec.argList();
            // Only calls with an argument list are recorded, and only then is the find branch
            // below reached.
            if (argListContext != null) {
                List /*<String>*/ argumentTexts = argListContext.arguments().stream().map(argument -> {
                    // Arguments are sliced from the raw input by character interval, so their
                    // original spacing and quoting survive, unlike getText, which drops hidden
                    // tokens.
                    Interval interval = new Interval(
                            argument.expression().start.getStartIndex(), argument.expression().stop.getStopIndex());
                    return argument.expression().start.getInputStream()
                            .getText(interval);
                }).collect(Collectors.toList());
                Logger.debug("'" + methodName + "' method argument texts: '" + argumentTexts + "'");

                List /*<Object>*/ arguments = new ArrayList();
                for (String argumentText : (List<String>) argumentTexts) {
                    arguments.add(evaluateValue(argumentText));
                }

                Object[] argArray = arguments.toArray();
                Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(argArray) + "'");

                operationBuilder.add(0, new MethodCall(methodName, argArray));

                // Reaching find means its receiver names the collection and, further in, the
                // database.
                if (findOperation) {
                    ExpressionContext db = null;

                    // For db.users, the member name is the collection and its receiver is the
                    // database expression.
                    if (mde.expression() instanceof MemberCallContext) {
                        MemberCallContext mdContext = (MemberCallContext) mde.expression();
                        NameRefContext nameRefContext = mdContext.nameRef();
                        if (nameRefContext != null && nameRefContext.identifier() != null) {
                            collectionName = nameRefContext.identifier().getText();
                        }
                        db = mdContext.expression();
                    } else if (mde.expression() instanceof IndexCallContext) {
                        IndexCallContext icContext = (IndexCallContext) mde.expression();
                        ArgumentsContext argumentsContext = icContext.arguments();
                        if (argumentsContext != null && !argumentsContext.isEmpty()) {
                            ExpressionContext expression = argumentsContext.expression(0);
                            String expressionText = expression.getText();

                            Logger.debug("index argument text: '" + expressionText + "', class: " + expression.getClass());

                            if (expression instanceof LiteralContext) {
                                collectionName = TextUtils.unescape(TextUtils2.unquote(expressionText));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                // For additive text such as 'us'+x, the whole text is put in
                                // single quotes with its inner quotes escaped, so it is evaluated
                                // as one string and not added.
                                if (expression instanceof AdditiveContext && ((AdditiveContext) expression).expressions().stream().anyMatch(child -> child instanceof LiteralContext)) {
                                    expressionText = "'" + expressionText.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + expressionText + "'.");
                                }
                                Object value = evaluateValue(expressionText);
                                Logger.debug("Collection name: " + value);

                                collectionName = TextUtils2.asString(value);
                            }
                        }
                        db = icContext.expression();
                    } else if (mde.expression() instanceof ChainedCallContext) {
                        ChainedCallContext gcContext = (ChainedCallContext) mde.expression();
                        // For getCollection(arg), the first argument names the collection and is
                        // resolved like an index, and the receiver of getCollection becomes the
                        // database expression.
                        if (gcContext.expression() instanceof MemberCallContext && gcContext.expression().getText().endsWith(".getCollection")) {
                            ArgListContext collectionArgs = gcContext.argList();
                            if (collectionArgs != null) {
                                ExpressionContext expression = collectionArgs.argument(0).expression();
                                String expressionText = expression.getText();

                                Logger.debug("getCollection argument text: '" + expressionText + "', class: " + expression.getClass());

                                if (expression instanceof LiteralContext) {
                                    collectionName = TextUtils.unescape(TextUtils2.unquote(expressionText));
                                    Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                                } else {
                                    if (expression instanceof AdditiveContext && ((AdditiveContext) expression).expressions().stream().anyMatch(child -> child instanceof LiteralContext)) {
                                        expressionText = "'" + expressionText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + expressionText + "'.");
                                    }
                                    Object value = evaluateValue(expressionText);
                                    Logger.debug("Collection name: " + value);
                                    collectionName = TextUtils2.asString(value);
                                }
                            }

                            // The member call is peeled off X.getCollection to leave X, such as db
                            // or db.getSiblingDB('a').
                            db = gcContext.expression();
                            if (db instanceof MemberCallContext) {
                                db = ((MemberCallContext) db).expression();
                            }
                        } else {
                            throw new RuntimeException("expected a call to getCollection");
                        }
                    }

                    // A bare name gives the database name db whatever the identifier is, and ends
                    // the walk.
                    if (db instanceof NameContext) {
                        NameContext nameContext = (NameContext) db;
                        if (nameContext.identifier() != null && !StringUtils.isBlank(nameContext.identifier().getText())) {
                            databaseName = "db";
                        }
                        break;
                    } else if (db instanceof ChainedCallContext) {
                        ChainedCallContext callContext = (ChainedCallContext) db;
                        if (callContext.expression() instanceof MemberCallContext) {
                            String memberCallText = ((MemberCallContext) callContext.expression()).getText();
                            if (memberCallText.endsWith(".getSiblingDB") || memberCallText.endsWith(".getSisterDB")) {

                                ArgListContext databaseArgs = callContext.argList();
                                if (databaseArgs != null) {
                                    ExpressionContext expression = databaseArgs.argument(0).expression();
                                    String expressionText = expression.getText();

                                    Logger.debug("getSiblingDB argument text: '" + expressionText + "', class: " + expression.getClass());

                                    if (expression instanceof LiteralContext) {
                                        databaseName = TextUtils.unescape(TextUtils2.unquote(expressionText));
                                        Logger.debug("Literal expression, database name: '" + databaseName + "'.");
                                        break;
                                    } else {
                                        if (expression instanceof AdditiveContext && ((AdditiveContext) expression).expressions().stream().anyMatch(child -> child instanceof LiteralContext)) {
                                            expressionText = "'" + expressionText.replace("'", "\\'") + "'";
                                            Logger.debug("Additive expression containing literal expression, argument text now: '" + expressionText + "'.");
                                        }
                                        Object value = evaluateValue(expressionText);
                                        Logger.debug("index value: " + value);

                                        databaseName = TextUtils2.asString(value);
                                    }
                                }
                            } else {
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }
                        }
                    }
                    // The walk stops once find has been handled, so calls inside the receiver of
                    // find, such as getCollection, are not recorded.
                    break;
                }
            }
            // Moves to the next call inward; the loop ends when a callee is no longer a member
            // call.
            aec = (ChainedCallContext) mde.expression();
        }

        // Either name stays null when the chain gives no find or no usable argument for it.
        return FindQueryBuilder.of(databaseName, collectionName, operationBuilder);
    }

    // Evaluates the expression text as a document value by wrapping it in a single-field document.
    public Object evaluateValue(String expression) throws ParseException {
        // Wrapping lets any value, such as 5 as {result:5} or [1,2] as {result:[1,2]}, be parsed
        // as a document field and read back under result.
        String wrappedExpression = "{result:" + expression + "}";
        DocumentElement doc = documentParser.parse(wrappedExpression, false).get("result");
        Object value = null;
        // Objects and arrays go through DocumentConverter; scalars return the element's own value.
        if (doc instanceof DocumentObject) {
            value = DocumentConverter.convertObject((DocumentObject) doc);
        } else if (doc instanceof DocumentArray) {
            value = DocumentConverter.convertArray((DocumentArray) doc);
        } else {
            value = doc.getValue();
        }
        return value;
    }

    public static boolean isFindStatement(StatementContext statement) {
        return isCollectionCall("find", FIND_OPTION_NAMES, statement);
    }

    public static boolean isAggregateStatement(StatementContext statement) {
        return isCollectionCall("aggregate", FIND_OPTION_NAMES, statement);
    }

    public static boolean isQueryStatement(StatementContext statement) {
        // Either check alone makes the statement a query; ParsedCommand uses this to fill its list
        // of query statements.
        return isFindStatement(statement) || isAggregateStatement(statement);
    }

}
