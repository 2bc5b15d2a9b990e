/*
 * Turns a parsed shell script tree back into indented source text. A static entry point builds a
 * single-use printer, visits a tree, and reads the one StringBuilder that every method appends to.
 * Each visitX override sends ANTLR's visitor dispatch to a matching format overload, which writes
 * keywords, punctuation and spacing and then visits the child nodes. The block helpers share
 * indentLevel and lineStart, so every openBlock must be matched by a closeBlock. Long output is
 * broken at a soft limit, long string literals are split and joined with '+', and additive
 * expressions wrap once they would pass the hard limit; any error node aborts the run.
 */
package t3.utils.shell.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.parse.AdditiveExpressionContext;
import t3.utils.shell.script.parse.AliasNameContext;
import t3.utils.shell.script.parse.AnonymousFunctionContext;
import t3.utils.shell.script.parse.AnonymousFunctionDeclContext;
import t3.utils.shell.script.parse.ArgumentListContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.shell.script.parse.ArrayLiteralContext;
import t3.utils.shell.script.parse.ArrowFunctionContext;
import t3.utils.shell.script.parse.AssignmentExpressionContext;
import t3.utils.shell.script.parse.AssignmentOperatorExpressionContext;
import t3.utils.shell.script.parse.BitAndExpressionContext;
import t3.utils.shell.script.parse.BitOrExpressionContext;
import t3.utils.shell.script.parse.BitShiftExpressionContext;
import t3.utils.shell.script.parse.BitXOrExpressionContext;
import t3.utils.shell.script.parse.BlockContext;
import t3.utils.shell.script.parse.BodyContext;
import t3.utils.shell.script.parse.BraceListContext;
import t3.utils.shell.script.parse.BreakStatementContext;
import t3.utils.shell.script.parse.CaseBlockContext;
import t3.utils.shell.script.parse.CaseClauseContext;
import t3.utils.parse.ChainContext;
import t3.utils.shell.script.parse.ClassDeclarationContext;
import t3.utils.shell.script.parse.ClassElementContext;
import t3.utils.shell.script.parse.ClassExpressionContext;
import t3.utils.shell.script.parse.ClassTailContext;
import t3.utils.shell.script.parse.ComputedPropertyExpressionAssignmentContext;
import t3.utils.shell.script.parse.ContinueStatementContext;
import t3.utils.shell.script.parse.DebuggerStatementContext;
import t3.utils.shell.script.parse.DeclaratorItemContext;
import t3.utils.shell.script.parse.DefaultClauseContext;
import t3.utils.shell.script.parse.DeleteExpressionContext;
import t3.utils.shell.script.parse.DoStatementContext;
import t3.utils.shell.script.parse.ElementListContext;
import t3.utils.shell.script.parse.EmptyStatementContext;
import t3.utils.shell.script.parse.EosContext;
import t3.utils.shell.script.parse.EqualityExpressionContext;
import t3.utils.shell.script.parse.ExportDeclarationContext;
import t3.utils.shell.script.parse.ExportDefaultDeclarationContext;
import t3.utils.shell.script.parse.ExprList;
import t3.utils.shell.script.parse.ExtraClauseContext;
import t3.utils.shell.script.parse.ForInStatementContext;
import t3.utils.shell.script.parse.ForOfStatementContext;
import t3.utils.shell.script.parse.ForStatementContext;
import t3.utils.shell.script.parse.FunctionDeclContext;
import t3.utils.shell.script.parse.FunctionExpressionContext;
import t3.utils.shell.script.parse.FunctionHeadContext;
import t3.utils.shell.script.parse.GetterContext;
import t3.utils.shell.script.parse.IfStatementContext;
import t3.utils.shell.script.parse.ImportFromBlockContext;
import t3.utils.shell.script.parse.ImportFromContext;
import t3.utils.shell.script.parse.ImportNamespaceContext;
import t3.utils.shell.script.parse.ImportStatementContext;
import t3.utils.shell.script.parse.InExpressionContext;
import t3.utils.shell.script.parse.InstanceofExpressionContext;
import t3.utils.shell.script.parse.LabelledStatementContext;
import t3.utils.shell.script.parse.LiteralExpressionContext;
import t3.utils.shell.script.parse.LogicalAndExpressionContext;
import t3.utils.shell.script.parse.LogicalOrExpressionContext;
import t3.utils.shell.script.parse.MethodDefinitionContext;
import t3.utils.shell.script.parse.MultiplicativeExpressionContext;
import t3.utils.shell.script.parse.NotExpressionContext;
import t3.utils.shell.script.parse.ObjectLiteralContext;
import t3.utils.shell.script.parse.OperandStatementContext;
import t3.utils.shell.script.parse.OptionalOperandExpressionContext;
import t3.utils.shell.script.parse.OptionalOperandStatementContext;
import t3.utils.shell.script.parse.ParamContext;
import t3.utils.shell.script.parse.ParamListContext;
import t3.utils.parse.ProgramContext;
import t3.utils.shell.script.parse.PropertyExpressionAssignmentContext;
import t3.utils.shell.script.parse.PropertyGetterContext;
import t3.utils.shell.script.parse.PropertySetterContext;
import t3.utils.shell.script.parse.RelationalExpressionContext;
import t3.utils.shell.script.parse.RestContext;
import t3.utils.shell.script.parse.ReturnStatementContext;
import t3.utils.shell.script.parse.SetterContext;
import t3.utils.shell.script.parse.ShellBaseVisitor;
import t3.utils.parse.ShellLexer;
import t3.utils.shell.script.parse.ShellParser;
import t3.utils.parse.StatementContext;
import t3.utils.shell.script.parse.StringBodyContext;
import t3.utils.shell.script.parse.SwitchStatementContext;
import t3.utils.shell.script.parse.TargetStatementContext;
import t3.utils.shell.script.parse.TernaryExpressionContext;
import t3.utils.shell.script.parse.ThrowStatementContext;
import t3.utils.parse.TokenSource;
import t3.utils.shell.script.parse.TryStatementContext;
import t3.utils.shell.script.parse.TypeofExpressionContext;
import t3.utils.shell.script.parse.VoidExpressionContext;
import t3.utils.shell.script.parse.WhileStatementContext;
import t3.utils.shell.script.parse.WithStatementContext;

/**
 * A pretty printer for shell expressions and statements.
 */
public class ExpressionPrinter extends ShellBaseVisitor {

  /**
   * Lexes in strict mode, parses, takes the program node and hands it to formatUnit, so the result
   * gets the same trailing trim.
   */
  public static String formatSource(String in) {
    ShellLexer lexer = new ShellLexer(in);
    TokenSource rwt = lexer.setStrict(true).tokens();
    ProgramContext parse = new ShellParser(rwt).parse().program();
    return formatUnit(parse);
  }

  /**
   * A new printer is made for each call, so indentLevel and lineStart start at zero and nothing is
   * carried over between calls.
   */
  public static String formatUnit(ProgramContext program) {
    ExpressionPrinter printer = new ExpressionPrinter();
    printer.visit(program);

    StringBuilder builder = printer.output;
    trimTrailingWhitespace(builder);
    return builder.toString();
  }

  /**
   * Works like formatUnit but starts from a statement node instead of a whole program.
   */
  public static String formatProgram(StatementContext program) {
    ExpressionPrinter printer = new ExpressionPrinter();
    printer.visit(program);

    StringBuilder builder = printer.output;
    trimTrailingWhitespace(builder);
    return builder.toString();
  }

  /**
   * Walks backward from the end of the buffer. Characters in the closing set are stepped over and
   * kept, whitespace is deleted, and the first other character stops the walk. Example: "a; \n}\n"
   * loses the final '\n', keeps '}', loses '\n' and ' ', keeps ';' and stops at 'a', giving "a;}".
   * Deleting at i while counting down is sound because lower indices do not move.
   */
  static void trimTrailingWhitespace(StringBuilder sb) {
    final String closingSymbols = ";])}";

    for (int i = sb.length() - 1; i >= 0; i--) {
      char ch = sb.charAt(i);
      if (closingSymbols.indexOf(ch) >= 0) {
        continue;
      }

      if (Character.isWhitespace(ch)) {
        sb.deleteCharAt(i);
      } else {
        break;
      }
    }
  }

  /**
   * Unlike the other entry points it does not trim, so the trailing newline and indentation left
   * by the last statement stay in the result.
   */
  protected static String formatParseTree(ParseTree rt) {
    ExpressionPrinter printer = new ExpressionPrinter();
    printer.visit(rt);
    return printer.output.toString();
  }

  /**
   * Spaces per indent level, used by newlineIndent; trimSpaces removes the same count of two.
   */
  private static final int INDENT_WIDTH = 2;

  /**
   * Hard limit used by the string-literal splitter and the additive-expression wrapping.
   */
  private static final int MAX_LINE_LENGTH = 4096;
  /**
   * Threshold for breakIfLong. It is lower than MAX_LINE_LENGTH, so soft breaks happen before any
   * literal splitting is needed.
   */
  private static final int SOFT_LINE_LIMIT = 3072;

  /**
   * Index of the most recent '\n' in output, recorded just before it is appended, so
   * output.length() - lineStart is the current line length plus one. It is 0 until the first
   * newline.
   */
  private int lineStart = 0;
  private final StringBuilder output = new StringBuilder();
  /**
   * Raised by openBlock and lowered by closeBlock; newlineIndent multiplies it by INDENT_WIDTH.
   */
  private int indentLevel = 0;

  /**
   * Private so that every printer comes from a static entry point and is used for exactly one
   * tree.
   */
  private ExpressionPrinter() {
    // Use formatUnit or formatParseTree instead.
  }

  /**
   * Writes the line break and then the indentation for the current level, e.g. level 3 gives 6
   * spaces after the newline.
   */
  private void newlineIndent() {
    newline();
    for (int i = 0, to = indentLevel * INDENT_WIDTH; i < to; i++) {
      output.append(' ');
    }
  }

  /**
   * lineStart is recorded before the append, so it points at the newline character itself.
   */
  private void newline() {
    lineStart = output.length();
    output.append('\n');
  }

  /** Inserts a newline if the current line is too long. Returns true if a newline was inserted. */
  private boolean breakIfLong() {
    // Example: the last newline is at index 100 and the buffer length is 3200, so the difference
    // is 3100 > 3072 and a break is written. The break comes from plain newline(), so the new line
    // has no indentation.
    if ((output.length() - lineStart) > SOFT_LINE_LIMIT) {
      newline();
      return true;
    }

    return false;
  }

  /** Inserts a space, or a newline in lines that are too long */
  private void space() {
    // The break, if any, comes before the space, so a broken line starts with that single space
    // rather than with block indentation.
    breakIfLong();
    output.append(' ');
  }

  /**
   * Removes at most two trailing spaces, one indent level. closeBlock relies on this: after
   * newlineIndent at level 2 leaves 4 spaces, closeBlock lowers the level to 1 and trims 2, so '}'
   * lands at 2 spaces.
   */
  private void trimSpaces() {
    int maxDelete = 2;

    int count = 0;
    while (output.length() > 0
        && count < maxDelete
        && output.charAt(output.length() - 1) == ' ') {
      output.deleteCharAt(output.length() - 1);
      count++;
    }
  }

  /** Removes all trailing whitespace characters (spaces and/or newlines) from the output. */
  private void trimWhitespace() {
    // Callers use this to drop whatever break or indentation the previous element left, before
    // writing their own separator.
    while (output.length() > 0 && Character.isWhitespace(output.charAt(output.length() - 1))) {
      output.deleteCharAt(output.length() - 1);
    }
  }

  /**
   * The level is raised before the newline so the first line inside the block is already indented
   * one step deeper.
   */
  private void openBlock() {
    indentLevel++;
    output.append('{');
    newlineIndent();
  }

  /**
   * No newline is written after '}'; each caller decides what follows, e.g. " else", " catch" or
   * newlineIndent.
   */
  private void closeBlock() {
    indentLevel--;
    trimSpaces();
    output.append('}');
  }

  /**
   * Default form: the statement is followed by a fresh indented line.
   */
  private Void formatBlock(ChainContext block) {
    return formatBlock(block, true);
  }

  private Void formatBlock(ChainContext block, boolean breakAfter) {
    // When the statement already is a block, its children print their own braces through
    // format(BlockContext). Adding braces here would double them, so only non-block statements are
    // wrapped.
    boolean nested = block.block() != null;

    if (!nested) {
      openBlock();
    }

    formatChildren(block);

    if (!nested) {
      closeBlock();
    }

    // The if and do formatters pass false so that "else" or "while" can follow the closing brace
    // on the same line.
    if (breakAfter) {
      newlineIndent();
    }
    return null;
  }

  /**
   * Child 0 is visited without a leading space and each later child gets exactly one space before
   * it, so children "a", "+", "b" print as "a + b" and "typeof", "x" as "typeof x". A context with
   * no children is not expected here.
   */
  private Void formatChildren(ParserRuleContext ctx) {
    visit(ctx.getChild(0));
    for (int i = 1; i < ctx.getChildCount(); i++) {
      output.append(' ');
      visit(ctx.getChild(i));
    }
    return null;
  }

  /**
   * Like formatChildren, but a plain newline with no indentation follows the second child.
   * Children "a", "+", "b" print as "a +", a newline, then " b".
   */
  private Void formatWrapped(ParserRuleContext ctx) {
    visit(ctx.getChild(0));
    output.append(' ');
    visit(ctx.getChild(1));
    newline();
    for (int i = 2; i < ctx.getChildCount(); i++) {
      output.append(' ');
      visit(ctx.getChild(i));
    }
    return null;
  }

  /**
   * The body may be absent. At level 0 an empty block prints "{", a newline and two spaces, and
   * closeBlock then trims those spaces, giving "{" newline "}".
   */
  public Void format(BlockContext ctx) {
    openBlock();
    BodyContext body = ctx.body();
    if (body != null) {
      visitBody(body);
    }
    closeBlock();
    return null;
  }

  /**
   * Requires at least one declarator. The modifier comes first, then the items joined by ", ",
   * e.g. the modifier, then "a = 1, b".
   */
  public Void format(ExprList ctx) {
    visitVarModifier(ctx.varModifier());
    space();

    List<DeclaratorItemContext> declarators = ctx.declaratorItems();

    format(declarators.get(0));

    for (int i = 1; i < declarators.size(); i++) {
      output.append(", ");
      format(declarators.get(i));
    }

    return null;
  }

  /**
   * Both parts are optional; an initializer is always introduced by " = ".
   */
  public Void format(DeclaratorItemContext ctx) {
    if (ctx.assignable() != null) {
      visit(ctx.assignable());
    }
    if (ctx.expression() != null) {
      output.append(" = ");
      visit(ctx.expression());
    }
    return null;
  }

  /**
   * The statement is just its semicolon token, followed by a fresh indented line.
   */
  public Void format(EmptyStatementContext ctx) {
    format(ctx.SemiColon());
    newlineIndent();
    return null;
  }

  /**
   * The export-from block and the declaration are checked separately, and either may be printed.
   * The eos always ends the line.
   */
  public Void format(ExportDeclarationContext ctx) {
    format(ctx.Export());
    space();
    if (ctx.exportFromBlock() != null) {
      visitExportFromBlock(ctx.exportFromBlock());
    }
    if (ctx.declaration() != null) {
      visit(ctx.declaration());
    }
    format(ctx.eos());
    return null;
  }

  public Void format(ExportDefaultDeclarationContext ctx) {
    format(ctx.Export());
    space();
    format(ctx.Default());
    space();
    visit(ctx.expression());
    format(ctx.eos());
    return null;
  }

  /**
   * With a second name the form is first name, As token, second name, separated by spaces; with
   * one name only that name is printed.
   */
  public Void format(AliasNameContext ctx) {
    visit(ctx.identifierName(0));
    if (ctx.identifierName().size() > 1) {
      space();
      visit(ctx.As());
      space();
      visit(ctx.identifierName(1));
    }
    return null;
  }

  /**
   * The import-from block visits its own eos, so nothing is written after it here.
   */
  public Void format(ImportStatementContext ctx) {
    visit(ctx.Import());
    space();
    format(ctx.importFromBlock());
    return null;
  }

  public Void format(ImportFromBlockContext ctx) {
    // A lone string literal is printed on its own. Otherwise each optional part that is present is
    // followed by a space, and the from clause comes last.
    if (ctx.StringLiteral() != null) {
      visit(ctx.StringLiteral());
    } else {
      if (ctx.importDefault() != null) {
        visit(ctx.importDefault());
        space();
      }
      if (ctx.importNamespace() != null) {
        visit(ctx.importNamespace());
        space();
      }
      if (ctx.importModuleItems() != null) {
        visit(ctx.importModuleItems());
        space();
      }
      visit(ctx.importFrom());
    }
    visit(ctx.eos());
    return null;
  }

  public Void format(ImportNamespaceContext ctx) {
    if (ctx.Multiply() != null) {
      visit(ctx.Multiply());
    }
    // Without As, only the first identifier name is printed. With As, the last identifier name is
    // printed after the As token.
    if (ctx.As() == null) {
      if (ctx.identifierName() != null && ctx.identifierName().size() > 0) {
        visit(ctx.identifierName(0));
      }
    } else {
      space();
      visit(ctx.As());
      space();
      visit(ctx.identifierName(ctx.identifierName().size() - 1));
    }
    return null;
  }

  public Void format(ImportFromContext ctx) {
    visit(ctx.From());
    space();
    visit(ctx.StringLiteral());
    return null;
  }

  /**
   * The then-branch skips the trailing break so that an else can follow the closing brace as "}
   * else {". With no else branch, newlineIndent ends the statement instead.
   */
  public Void format(IfStatementContext ctx) {
    format(ctx.If());
    space();
    output.append("(");
    format(ctx.arguments());
    output.append(") ");
    formatBlock(ctx.statement(0), false);

    ChainContext block = ctx.statement(1);
    if (block == null) {
      newlineIndent();
    } else {
      output.append(' ');
      format(ctx.Else());
      output.append(' ');
      formatBlock(block);
    }

    return null;
  }

  public Void format(DoStatementContext ctx) {
    format(ctx.Do());
    space();

    formatBlock(ctx.statement(), false);
    // Whatever the body left at its end is dropped, so that " while (" follows the closing brace
    // on the same line.
    trimWhitespace();

    output.append(' ');

    format(ctx.While());
    output.append(" (");
    format(ctx.arguments());
    output.append(')');

    // The eos writes ';' only for token type 12, and then ends the line.
    format(ctx.eos());
    return null;
  }

  public Void format(WhileStatementContext ctx) {
    format(ctx.While());
    output.append(" (");
    format(ctx.arguments());
    output.append(") ");
    formatBlock(ctx.statement());
    return null;
  }

  public Void format(ForStatementContext ctx) {
    format(ctx.For());
    output.append(" (");

    // Only children from index 2 up to index 6, or the last child if that comes sooner, are
    // examined. Within that range only argument lists, expression lists and type-12 tokens are
    // printed; every other child is left out, and the surrounding " (" and ") " are written
    // directly.
    for (int i = 2; i < Math.min(7, ctx.getChildCount()); i++) {
      ParseTree child = ctx.getChild(i);
      if (child instanceof ArgumentsContext) {
        format((ArgumentsContext) child);
      } else if (child instanceof ExprList) {
        format((ExprList) child);
      } else if (child instanceof TerminalNode
          && ((TerminalNode) child).getSymbol().getType() == 12) {
        // Separator between the loop clauses (token type 12), followed by a space.
        format((TerminalNode) child);
        output.append(' ');
      }
    }

    output.append(") ");
    formatBlock(ctx.statement());
    return null;
  }

  public Void format(ForInStatementContext ctx) {
    format(ctx.For());

    output.append(" (");

    // The loop head is either an expression or an expression list. Each is checked separately and
    // printed if present.
    if (ctx.expression() != null) {
      visit(ctx.expression());
    }
    if (ctx.exprList() != null) {
      format(ctx.exprList());
    }

    output.append(' ');
    format(ctx.In());
    output.append(' ');

    format(ctx.arguments());
    output.append(") ");
    formatBlock(ctx.statement());
    return null;
  }

  public Void format(ForOfStatementContext ctx) {
    format(ctx.For());

    // The optional Await token follows the For token after a space, ahead of the opening
    // parenthesis.
    if (ctx.Await() != null) {
      space();
      format(ctx.Await());
    }
    output.append(" (");

    if (ctx.expression() != null) {
      visit(ctx.expression());
    }
    if (ctx.exprList() != null) {
      format(ctx.exprList());
    }

    output.append(' ');
    // The identifier, when present, sits between the loop head and the iterated arguments, with
    // single spaces on both sides.
    if (ctx.identifier() != null) {
      visit(ctx.identifier());
    }
    output.append(' ');

    format(ctx.arguments());
    output.append(") ");
    formatBlock(ctx.statement());

    return null;
  }

  public Void format(ContinueStatementContext ctx) {
    format(ctx.Continue());
    // The optional label is preceded by a space; the eos ends the statement either way.
    if (ctx.identifier() != null) {
      space();
      visit(ctx.identifier());
    }
    format(ctx.eos());
    return null;
  }

  public Void format(BreakStatementContext ctx) {
    format(ctx.Break());
    // Same layout as continue: the keyword, an optional spaced label, then the eos.
    if (ctx.identifier() != null) {
      space();
      visit(ctx.identifier());
    }
    format(ctx.eos());
    return null;
  }

  public Void format(ReturnStatementContext ctx) {
    format(ctx.Return());
    // A bare return prints the keyword and the eos only. With arguments, a space separates them
    // from the keyword.
    ArgumentsContext args = ctx.arguments();
    if (args != null) {
      space();
      format(args);
    }
    format(ctx.eos());
    return null;
  }

  public Void format(WithStatementContext ctx) {
    format(ctx.With());
    output.append(" (");
    format(ctx.arguments());
    output.append(") ");
    // The body is always printed as a braced block followed by a fresh indented line.
    formatBlock(ctx.statement());
    return null;
  }

  public Void format(SwitchStatementContext ctx) {
    format(ctx.Switch());
    space();
    output.append("(");
    format(ctx.arguments());
    output.append(") ");
    // The case block opens its own braces and ends with a newline, so nothing follows it here.
    format(ctx.caseBlock());
    return null;
  }

  public Void format(CaseBlockContext ctx) {
    openBlock();
    // The first and last children are skipped because openBlock and closeBlock write the braces
    // themselves; everything in between is visited in order.
    for (int i = 1; i < ctx.getChildCount() - 1; i++) {
      visit(ctx.getChild(i));
    }
    closeBlock();

    trimWhitespace();
    // Ends the switch statement on a fresh line at the outer indentation level, since closeBlock
    // has already lowered the level.
    newlineIndent();
    return null;
  }

  public Void format(CaseClauseContext ctx) {
    format(ctx.Case());
    space();

    // The case arguments are followed directly by ": ", so the first body statement starts on the
    // same line as the case label.
    format(ctx.arguments());
    output.append(": ");

    BodyContext body = ctx.body();
    if (body != null) {
      visitBody(body);
    }

    // The body's own trailing break is replaced by one indented newline, so each clause starts on
    // its own line at block indentation.
    trimWhitespace();
    newlineIndent();

    return null;
  }

  public Void format(DefaultClauseContext ctx) {
    format(ctx.Default());
    // Unlike the case clause, space() is used after the colon here, so a long line can break at
    // this point.
    output.append(":");
    space();

    BodyContext body = ctx.body();
    if (body != null) {
      visitBody(body);
    }

    trimWhitespace();
    newlineIndent();

    return null;
  }

  public Void format(LabelledStatementContext ctx) {
    visit(ctx.identifier());
    output.append(": ");
    // The labelled statement's children are joined with single spaces after the "label: " prefix.
    formatChildren(ctx.statement());
    return null;
  }

  public Void format(ThrowStatementContext ctx) {
    format(ctx.Throw());
    space();
    format(ctx.arguments());
    format(ctx.eos());
    return null;
  }

  public Void format(TryStatementContext ctx) {
    format(ctx.Try());
    output.append(' ');
    format(ctx.block());
    // The try block's closing brace is followed by a newline. A catch or finally clause that
    // follows removes that newline again, giving "} catch" on one line.
    trimWhitespace();
    newlineIndent();

    ExtraClauseContext extendsClause = ctx.catchClause();
    if (extendsClause != null) {
      format(extendsClause);
    }
    BraceListContext implementsClause = ctx.finallyClause();
    if (implementsClause != null) {
      format(implementsClause);
    }
    return null;
  }

  public Void format(ExtraClauseContext ctx) {
    // Trimming first pulls the clause back onto the line of the previous '}'. With no assignable,
    // the form is the Catch token followed directly by the block, with no parentheses.
    trimWhitespace();
    output.append(' ');
    format(ctx.Catch());
    if (ctx.assignable() != null) {
      output.append(" (");
      visit(ctx.assignable());
      output.append(")");
    }
    space();
    format(ctx.block());
    trimWhitespace();
    newlineIndent();
    return null;
  }

  public Void format(BraceListContext ctx) {
    // Same joining as the catch clause: the preceding break is removed, then the Finally token and
    // the block follow on that line, and a fresh line ends the clause.
    trimWhitespace();
    output.append(' ');
    format(ctx.Finally());
    output.append(' ');
    format(ctx.block());
    trimWhitespace();
    newlineIndent();
    return null;
  }

  /**
   * An expression form, so no eos is written; the operand is optional.
   */
  public Void format(OptionalOperandExpressionContext ctx) {
    format(ctx.keyword());
    if (ctx.operand() != null) {
      output.append(' ');
      visitOperand(ctx.operand());
    }
    return null;
  }

  /**
   * The target is required and always printed after one space, and the eos ends the statement.
   */
  public Void format(TargetStatementContext ctx) {
    format(ctx.keyword());
    output.append(' ');
    visitTarget(ctx.target());
    format(ctx.eos());
    return null;
  }

  /**
   * Same as the optional-operand expression, but as a statement it ends with an eos.
   */
  public Void format(OptionalOperandStatementContext ctx) {
    format(ctx.keyword());
    if (ctx.operand() != null) {
      output.append(' ');
      visitOperand(ctx.operand());
    }
    format(ctx.eos());
    return null;
  }

  /**
   * The subject is required and always printed after one space.
   */
  public Void format(OperandStatementContext ctx) {
    format(ctx.keyword());
    output.append(' ');
    visitSubject(ctx.subject());
    format(ctx.eos());
    return null;
  }

  /**
   * Only the keyword and the eos are printed.
   */
  public Void format(DebuggerStatementContext ctx) {
    format(ctx.Debugger());
    format(ctx.eos());
    return null;
  }

  /**
   * Ends with a space so that the class tail's opening brace follows the name on the same line.
   */
  public Void format(ClassDeclarationContext ctx) {
    format(ctx.Class());
    output.append(' ');
    visit(ctx.identifier());
    output.append(' ');

    if (ctx.classTail() != null) {
      format(ctx.classTail());
    }
    return null;
  }

  /**
   * Class elements are formatted directly rather than through visit(), and closeBlock leaves the
   * closing '}' with no newline after it.
   */
  public Void format(ClassTailContext ctx) {
    if (ctx.Extends() != null) {
      format(ctx.Extends());
      output.append(' ');
      visit(ctx.expression());
    }

    openBlock();
    for (ClassElementContext c : ctx.classElement()) {
      format(c);
    }
    closeBlock();
    return null;
  }

  public Void format(ClassElementContext ctx) {
    // Handles three shapes: an empty statement; a field with an optional Hashtag prefix and " = "
    // before its expression; or a member with at most one leading modifier.
    if (ctx.emptyStatement() != null) {
      visit(ctx.emptyStatement());
    } else if (ctx.propertyName() != null) {
      if (ctx.Hashtag() != null) {
        visit(ctx.Hashtag());
      }
      visit(ctx.propertyName());
      output.append(" = ");
      visit(ctx.expression());
    } else {
      // Only one modifier is printed, in this order of precedence: Static first, then an
      // identifier, then Async. Only the first token of that list is used.
      if (ctx.Static() != null && ctx.Static().size() > 0) {
        format(ctx.Static(0));
        space();
      } else if (ctx.identifier() != null && ctx.identifier().size() > 0) {
        visit(ctx.identifier(0));
        space();
      } else if (ctx.Async() != null && ctx.Async().size() > 0) {
        visit(ctx.Async(0));
        space();
      }
      if (ctx.methodDefinition() != null) {
        visit(ctx.methodDefinition());
      } else {
        // Field form without a method definition: assignable " = " initializer, plus the semicolon
        // token when the grammar captured one.
        visit(ctx.assignable());
        output.append(" = ");
        visit(ctx.initializer());
        if (ctx.SemiColon() != null) {
          visit(ctx.SemiColon());
        }
      }
    }
    return null;
  }

  public Void format(MethodDefinitionContext ctx) {
    // The Multiply and Hashtag prefixes are printed without spaces, directly in front of the
    // member name.
    if (ctx.Multiply() != null) {
      format(ctx.Multiply());
    }

    if (ctx.Hashtag() != null) {
      format(ctx.Hashtag());
    }
    // All three branches print the same tail: parameters in parentheses, a space, the body in a
    // block, and then a fresh indented line. If none of the three name forms is present, only the
    // prefixes are printed.
    if (ctx.propertyName() != null) {
      visitPropertyName(ctx.propertyName());

      output.append('(');
      if (ctx.paramList() != null) {
        format(ctx.paramList());
      }
      output.append(')');
      output.append(' ');
      openBlock();
      visitFunctionBody(ctx.functionBody());
      closeBlock();

      trimWhitespace();
      newlineIndent();
    } else if (ctx.getter() != null) {
      format(ctx.getter());

      output.append('(');
      if (ctx.paramList() != null) {
        format(ctx.paramList());
      }
      output.append(')');
      output.append(' ');
      openBlock();
      visitFunctionBody(ctx.functionBody());
      closeBlock();
      trimWhitespace();
      newlineIndent();
    } else if (ctx.setter() != null) {
      format(ctx.setter());

      output.append('(');
      if (ctx.paramList() != null) {
        format(ctx.paramList());
      }
      output.append(')');
      output.append(' ');
      openBlock();
      visitFunctionBody(ctx.functionBody());
      closeBlock();
      trimWhitespace();
      newlineIndent();
    }

    return null;
  }

  public Void format(FunctionHeadContext ctx) {
    format(ctx.Function());
    // The Multiply token, when present, is printed right after the space and before the name.
    space();
    if (ctx.Multiply() != null) {
      visit(ctx.Multiply());
    }

    visit(ctx.identifier());

    output.append('(');
    ParamListContext params = ctx.paramList();
    if (params != null) {
      format(params);
    }
    // The body is wrapped in a block here and a fresh indented line follows, so the declaration
    // stands as a statement.
    output.append(") ");

    openBlock();
    visitFunctionBody(ctx.functionBody());
    closeBlock();
    trimWhitespace();
    newlineIndent();
    return null;
  }

  public Void format(ParamListContext ctx) {
    boolean isFirst = true;
    // isFirst controls the ", " separator between parameters. A parameter default is introduced by
    // " = ". Example: parameters a and b with default 1 print as "a, b = 1".
    for (ParamContext param : ctx.params()) {
      if (!isFirst) {
        output.append(", ");
      }
      if (param.assignable() != null) {
        visit(param.assignable());
      }
      if (param.expression() != null) {
        output.append(" = ");
        visit(param.expression());
      }
      isFirst = false;
    }
    // The rest parameter always comes last, after ", " when a regular parameter precedes it, and
    // is written as the Ellipsis token directly followed by its expression.
    if (ctx.rest() != null) {
      RestContext end = ctx.rest();
      if (!isFirst) {
        output.append(", ");
      }
      format(end.Ellipsis());
      visit(end.expression());
    }
    return null;
  }

  public Void format(ArrayLiteralContext ctx) {
    // The soft break is checked before '[', so a literal that starts past the soft limit begins on
    // a new line.
    breakIfLong();

    output.append('[');
    // The first and last children are skipped because the brackets are written directly. Example:
    // children a, a type-13 separator and b print as "[a", the separator, " b]".
    for (int i = 1; i < ctx.getChildCount() - 1; i++) {
      ParseTree child = ctx.getChild(i);
      // Separators (token type 13) are followed by a space.
      if (child instanceof TerminalNode
          && ((TerminalNode) child).getSymbol().getType() == 13) {
        format((TerminalNode) child);
        output.append(' ');
        continue;
      }
      visit(child);
    }
    output.append(']');

    return null;
  }

  public Void format(LiteralExpressionContext ctx) {
    StringBodyContext sbCtx = ctx.stringBody();
    // Non-string literals go to the inherited visitor, which reaches each token through
    // visitTerminal.
    if (sbCtx.StringLiteral() == null) {
      return (Void) super.visitLiteralExpression(ctx);
    }

    String str = sbCtx.StringLiteral().getSymbol().getText();
    // The current column plus the literal length is checked against the hard limit. Example:
    // column 4000 with a 200-character literal gives 4200 >= 4096, so the literal is split with a
    // first-piece budget of 96.
    if (output.length() - lineStart + str.length() < MAX_LINE_LENGTH) {
      return (Void) super.visitLiteralExpression(ctx);
    } else {
      // The string literal is too long. Split it into smaller string literals
      // and concatenate them using the '+' operator.
      List<String> substrings = new ArrayList<>();
      splitString(
          str,
          MAX_LINE_LENGTH - (output.length() - lineStart),
          substrings);
      for (int i = 0; i < substrings.size(); i++) {
        if (i > 0) {
          // The literal's first character closes the current piece and opens the next one, with
          // '+' written between them and no spaces. A literal written "abcd" split into two pieces
          // prints as "ab"+, a newline, then "cd".
          output.append(str.charAt(0));
          output.append("+");
          newline();
          output.append(str.charAt(0));
        }
        output.append(substrings.get(i));
      }
    }

    return null;
  }

  /**
   * Splits an oversized string literal into pieces that fit in the remaining line length.
   * The split position is chosen so that it does not fall inside a backslash escape sequence
   * (a u-escape with four hex digits, an x-escape with two hex digits or an octal escape
   * starting with 0).
   */
  private void splitString(String str, int firstStringLen, List<String> substrings) {
    // A stack-based loop. Example with budget 96 and a 200-character string: the split gives two
    // 100-character halves. The head is too long, so both halves are pushed back; each half then
    // splits into two 50-character pieces, and the result is four pieces in source order.
    Stack<String> stack = new Stack<>();

    // Push the string we need to split in the stack.
    stack.push(str);

    while (!stack.isEmpty()) {
      String s = stack.pop();
      if (s.length() + 4 <= firstStringLen) {
        // Short enough to stand as its own piece.
        substrings.add(s);
        continue;
      }

      // The split point comes from findSplitIndex, so no piece boundary falls inside an escape
      // sequence.
      int splitPosition = findSplitIndex(s);

      String head = s.substring(0, splitPosition);
      String tail = s.substring(splitPosition);

      // The head is still too long: split it again before handling the tail.
      if (head.length() + 4 > firstStringLen) {
        // The tail is pushed before the head, so the head is popped first and the pieces stay in
        // their original order.
        stack.push(tail);
        stack.push(head);
        continue;
      }

      substrings.add(head);

      // The tail is still too long: split it further.
      if (tail.length() + 4 > MAX_LINE_LENGTH) {
        stack.push(tail);
        continue;
      }

      // The tail is now ready.
      substrings.add(tail);
    }
  }

  /**
   * Finds an index from the middle of the string onwards at which the string can be split
   * without cutting an escape sequence. Returns 0 for an empty string.
   */
  private int findSplitIndex(String str) {
    // Example for the eight characters ab\x41cd: the middle is 4. The backslash at index 2 marks
    // the next character as escaped, and the 'x' there skips two hex digits, so i resumes at 6.
    // The method returns 6, splitting into "ab\x41" and "cd" rather than cutting the escape at
    // index 4.
    final int len = str.length();
    boolean afterBackSlash = false;
    for (int i = 0; i < len; i++) {
      // An index is accepted only when it is at or past the middle and not directly after an
      // unescaped backslash.
      if (afterBackSlash == false && i >= len / 2) {
        // Past the middle and not inside an escape sequence: split here.
        return i;
      }
      if (str.charAt(i) == '\\') {
        // The backslash can either escape or be escaped.
        afterBackSlash = !afterBackSlash;
        continue;
      }
      if (afterBackSlash) {
        // 'str.charAt(i)' is an escaped character.
        if (str.charAt(i) == 'u') {
          // Together with the loop's own increment, this moves i past the four hex digits that
          // follow 'u'.
          i += 4;
        } else if (str.charAt(i) == 'x') {
          i += 2;
        } else if (str.charAt(i) == '0') {
          // Skip up to two more octal digits.
          if (str.charAt(i + 1) >= '0' && str.charAt(i + 1) <= '7') {
            i++;
          }
          if (str.charAt(i + 1) >= '0' && str.charAt(i + 1) <= '7') {
            i++;
          }
        }
        afterBackSlash = false;
      }
    }

    // Reached only when no index from the middle onward qualifies, including the empty string.
    return 0;
  }

  public Void format(ElementListContext ctx) {
    for (int i = 0; i < ctx.getChildCount(); i++) {
      ParseTree child = ctx.getChild(i);
      // Each separator (token type 13) ends the line.
      if (child instanceof TerminalNode
          && ((TerminalNode) child).getSymbol().getType() == 13) {
        // A separator here ends the line with plain newline(), with no indentation, unlike the
        // space used for separators inside array and object literals.
        format((TerminalNode) child);
        newline();
        continue;
      }
      visit(child);
    }
    return null;
  }

  public Void format(ObjectLiteralContext ctx) {
    breakIfLong();

    // openBlock writes '{' and the first inner line, so the loop skips the first and last
    // children, and the closing brace comes from closeBlock.
    openBlock();

    for (int i = 1; i < ctx.getChildCount() - 1; i++) {
      ParseTree child = ctx.getChild(i);
      if (child instanceof TerminalNode
          && ((TerminalNode) child).getSymbol().getType() == 13) {
        format((TerminalNode) child);
        output.append(' ');
        continue;
      }
      visit(child);
    }

    // The last property's trailing space is dropped, and a newline at the inner level is written.
    // closeBlock then trims two spaces, so the closing '}' sits at the outer level, e.g. "{", a
    // newline, two spaces and the property, a newline, then "}".
    trimWhitespace();
    newlineIndent();
    closeBlock();

    return null;
  }

  public Void format(PropertyExpressionAssignmentContext ctx) {
    breakIfLong();

    visitPropertyName(ctx.propertyName());

    // The text of child 1 is copied verbatim, with no spaces around it, between the name and the
    // value.
    output.append(ctx.getChild(1).getText());

    visit(ctx.expression());

    return null;
  }

  public Void format(ComputedPropertyExpressionAssignmentContext ctx) {
    // Expression 0 is the computed key inside brackets and expression 1 is the value, joined by
    // ':' with no spaces.
    output.append('[');
    visit(ctx.expression(0));
    output.append(']');

    output.append(':');

    visit(ctx.expression(1));

    return null;
  }


  public Void format(PropertyGetterContext ctx) {
    // Unlike method definitions, no newline follows the closing brace; the enclosing object
    // literal supplies the separators and the final break.
    format(ctx.getter());
    output.append("() ");
    openBlock();
    visitFunctionBody(ctx.functionBody());
    closeBlock();
    return null;
  }

  public Void format(PropertySetterContext ctx) {
    format(ctx.setter());
    output.append('(');
    // Exactly one parameter is printed between the parentheses.
    visit(ctx.param());
    output.append(") ");
    openBlock();
    visitFunctionBody(ctx.functionBody());
    closeBlock();
    return null;
  }

  /**
   * The parentheses are written here, so an empty list prints as "()".
   */
  public Void format(ArgumentListContext ctx) {
    output.append('(');
    for (int i = 0; i < ctx.argument().size(); i++) {
      if (i != 0) {
        output.append(", ");
      }
      visit(ctx.argument(i));
    }
    output.append(')');

    return null;
  }

  public Void format(ArgumentsContext ctx) {
    // Requires at least one expression; the expressions are joined by ", " with no surrounding
    // parentheses, which the calling statement writes.
    List<? extends ParseTree> children = ctx.expressions();
    visit(children.get(0));
    for (int i = 1; i < children.size(); i++) {
      output.append(", ");
      visit(children.get(i));
    }
    return null;
  }

  public Void format(TernaryExpressionContext ctx) {
    List<? extends ParseTree> children = ctx.expressions();
    // The soft break is checked once before the condition. Exactly three expressions are expected:
    // the condition, the true branch and the false branch.
    breakIfLong();
    visit(children.get(0));
    output.append(" ? ");
    visit(children.get(1));
    output.append(" : ");
    visit(children.get(2));
    return null;
  }

  public Void format(LogicalAndExpressionContext ctx) {
    // Treat this rule the same as its children.
    return formatChildren(ctx);
  }

  public Void format(InExpressionContext ctx) {
    // Treat this rule the same as its children.
    return formatChildren(ctx);
  }

  public Void format(LogicalOrExpressionContext ctx) {
    // Treat this rule the same as its children.
    return formatChildren(ctx);
  }

  public Void format(FunctionExpressionContext ctx) {
    // Chooses the formatter by the concrete subtype. Arrow functions go to the inherited visitor,
    // and any other subtype prints nothing.
    AnonymousFunctionContext body = ctx.anonymousFunction();
    if (body instanceof AnonymousFunctionDeclContext) {
      return format((AnonymousFunctionDeclContext) body);
    } else if (body instanceof FunctionDeclContext) {
      return format((FunctionDeclContext) body);
    } else if (body instanceof ArrowFunctionContext) {
      return (Void) visitArrowFunction((ArrowFunctionContext) body);
    }
    return null;
  }

  public Void format(AnonymousFunctionDeclContext ctx) {
    if (ctx.Async() != null) {
      format(ctx.Async());
      space();
    }

    // The Function and Multiply tokens and the opening parenthesis are written with no spaces
    // between them.
    format(ctx.Function());

    if (ctx.Multiply() != null) {
      format(ctx.Multiply());
    }

    output.append('(');
    ParamListContext params = ctx.paramList();
    if (params != null) {
      format(params);
    }
    output.append(") ");

    openBlock();
    visitFunctionBody(ctx.functionBody());
    closeBlock();

    // No newline follows the closing brace, so the surrounding expression can continue on the same
    // line.
    trimWhitespace();
    return null;
  }

  public Void format(FunctionDeclContext ctx) {
    FunctionHeadContext head = ctx.functionHead();
    // With no function head nothing is printed. Unlike format(FunctionHeadContext), the async
    // prefix and the name are both optional here, and no newline is written after the body.
    if (head != null) {
      if (head.Async() != null) {
        format(head.Async());
        space();
      }
      format(head.Function());
      space();

      if (head.Multiply() != null) {
        format(head.Multiply());
      }
      if (head.identifier() != null) {
        visit(head.identifier());
      }

      output.append('(');
      ParamListContext params = head.paramList();
      if (params != null) {
        format(params);
      }
      output.append(") ");

      openBlock();
      visitFunctionBody(head.functionBody());
      closeBlock();
      trimWhitespace();
    }

    return null;
  }

  public Void format(ClassExpressionContext ctx) {
    format(ctx.Class());
    // The name and the tail are each optional, and each is preceded by a single space.
    if (ctx.identifier() != null) {
      output.append(' ');
      visit(ctx.identifier());
    }
    if (ctx.classTail() != null) {
      output.append(' ');
      format(ctx.classTail());
    }
    return null;
  }

  public Void format(AssignmentExpressionContext ctx) {
    // This and the following operator forms all print as their children joined by single spaces.
    return formatChildren(ctx);
  }

  public Void format(TypeofExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(InstanceofExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(DeleteExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(EqualityExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(BitXOrExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(MultiplicativeExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(BitShiftExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(AdditiveExpressionContext ctx) {
    // Breaks the line after the operator when the whole expression would not fit.
    int tokenSize = 0;
    for( int i = 0; i < ctx.getChildCount(); i++) {
      // getText concatenates a child's token texts without any whitespace, so tokenSize slightly
      // underestimates the width that will be printed.
      tokenSize += ctx.getChild(i).getText().length();
    }
    // The column is measured from the last '\n' in the buffer. Example: 4050 characters after that
    // newline plus children "x", "+" and a 50-character operand gives 4050 + 52 = 4102 >= 4096, so
    // the wrapped form is used.
    int len = output.length() - output.lastIndexOf("\n") + tokenSize;
    if (len >= MAX_LINE_LENGTH) {
      return formatWrapped(ctx);
    } else {
      return formatChildren(ctx);
    }
  }

  public Void format(RelationalExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(NotExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(BitAndExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(BitOrExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(AssignmentOperatorExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(VoidExpressionContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(GetterContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(SetterContext ctx) {
    return formatChildren(ctx);
  }

  public Void format(EosContext ctx) {
    // Token type 12 is printed as ';' before the line break.
    if (ctx.getStart().getType() == 12) {
      output.append(';');
    }
    // Every statement terminator ends with a fresh indented line, whatever its token type.
    newlineIndent();
    return null;
  }

  public Void format(TerminalNode ctx) {
    // Null is accepted so that optional tokens can be passed in directly, and the end-of-file
    // token is never printed.
    if (ctx != null && ctx.getSymbol().getType() != Token.EOF) {
      output.append(ctx.getText());
    }
    return null;
  }

  public Void format(ErrorNode ctx) {
    // Any error node aborts the whole format with an exception, so no partial text is returned.
    throw new RuntimeException("Formatting should only be performed on syntactically valid code.");
  }

  @Override
  public Object visitEos(EosContext ctx) {
    // Each override below sends the generic visit() dispatch to the matching format overload.
    // visit() and direct format() calls therefore run the same code, and node types without an
    // override fall back to the inherited ShellBaseVisitor methods.
    return format(ctx);
  }

  @Override
  public Object visitSetter(SetterContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitGetter(GetterContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitAnonymousFunctionDecl(AnonymousFunctionDeclContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitFunctionDecl(FunctionDeclContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitObjectLiteral(ObjectLiteralContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitVoidExpression(VoidExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitAssignmentOperatorExpression(AssignmentOperatorExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBitOrExpression(BitOrExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBitAndExpression(BitAndExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitClassExpression(ClassExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitLiteralExpression(LiteralExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitNotExpression(NotExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitRelationalExpression(RelationalExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitAdditiveExpression(AdditiveExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBitShiftExpression(BitShiftExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitMultiplicativeExpression(MultiplicativeExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBitXOrExpression(BitXOrExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitEqualityExpression(EqualityExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitDeleteExpression(DeleteExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitInstanceofExpression(InstanceofExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitTypeofExpression(TypeofExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitAssignmentExpression(AssignmentExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitFunctionExpression(FunctionExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitLogicalOrExpression(LogicalOrExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitInExpression(InExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitLogicalAndExpression(LogicalAndExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitTernaryExpression(TernaryExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitArguments(ArgumentsContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitArgumentList(ArgumentListContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitPropertySetter(PropertySetterContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitPropertyGetter(PropertyGetterContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitComputedPropertyExpressionAssignment(
      ComputedPropertyExpressionAssignmentContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitPropertyExpressionAssignment(PropertyExpressionAssignmentContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitElementList(ElementListContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitArrayLiteral(ArrayLiteralContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitParamList(ParamListContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitMethodDefinition(MethodDefinitionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitClassElement(ClassElementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitClassTail(ClassTailContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitClassDeclaration(ClassDeclarationContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitFunctionHead(FunctionHeadContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitDebuggerStatement(DebuggerStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitOperandStatement(OperandStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitOptionalOperandStatement(OptionalOperandStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitTargetStatement(TargetStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitOptionalOperandExpression(OptionalOperandExpressionContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBraceList(BraceListContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitExtraClause(ExtraClauseContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitTryStatement(TryStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitThrowStatement(ThrowStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitLabelledStatement(LabelledStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitSwitchStatement(SwitchStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitWithStatement(WithStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitWhileStatement(WhileStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitReturnStatement(ReturnStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBreakStatement(BreakStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitContinueStatement(ContinueStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitForOfStatement(ForOfStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitForInStatement(ForInStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitForStatement(ForStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitDefaultClause(DefaultClauseContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitCaseClause(CaseClauseContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitCaseBlock(CaseBlockContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitIfStatement(IfStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitDoStatement(DoStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitImportNamespace(ImportNamespaceContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitImportFrom(ImportFromContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitImportFromBlock(ImportFromBlockContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitImportStatement(ImportStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitBlock(BlockContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitExportDefaultDeclaration(ExportDefaultDeclarationContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitExportDeclaration(ExportDeclarationContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitAliasName(AliasNameContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitEmptyStatement(EmptyStatementContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitDeclaratorItem(DeclaratorItemContext ctx) {
    return format(ctx);
  }

  @Override
  public Object visitExprList(ExprList ctx) {
    return format(ctx);
  }

  @Override
  public Object visitErrorNode(ErrorNode node) {
    // Routes error nodes to the formatter that always throws.
    return format(node);
  }

  @Override
  public Object visitTerminal(TerminalNode node) {
    // Every token printed by way of visit() reaches the output through this override.
    return format(node);
  }
}
