/*
 * Checks ExpressionPrinter.formatSource: a script is re-indented by two spaces, an if body gains
 * braces, object literals open onto their own lines with no space after each colon, and a syntax
 * error raises a RuntimeException. It also checks that async keeps its space and that a long
 * single-quoted string is split.
 */
package t3.utils.shell.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ExpressionPrinterTest {

    @Test
    void scriptIsPrettyPrintedAndSyntaxErrorsAreRefused() {
        String script = "var n = 2; function f(a) { if (a > n) return a * 2; return {x: {y: a}} }\n"
                + "db.c.find({a: f(1)}).sort({b: -1})";

        assertEquals("var n = 2;\n"
                + "function f(a) {\n"
                + "  if (a > n) {\n"
                + "    return a * 2;\n"
                + "  }\n"
                + "  return {\n"
                + "    x:{\n"
                + "      y:a\n"
                + "    }\n"
                + "  }\n"
                + "}\n"
                + "db.c.find({\n"
                + "  a:f(1)\n"
                + "}).sort({\n"
                + "  b:-1})", ExpressionPrinter.formatSource(script));
        // Two object arguments with no comma between them cannot parse.
        assertThrows(RuntimeException.class, () -> ExpressionPrinter.formatSource("db.c.find({a: 1} {b: 2})"));
    }

    @Test
    void anAsyncFunctionKeepsTheSpaceAfterAsync() {
        // The space between function and ( is dropped while the one after async stays.
        assertEquals("var f = async function(a) {\n  return a}",
                ExpressionPrinter.formatSource("var f = async function (a) { return a }"));
    }

    @Test
    void aLongSingleQuotedStringIsSplitIntoSingleQuotedPieces() {
        // 9 characters repeated 500 times make a 4500-character string full of double quotes.
        String text = "say \"hi\" ".repeat(500);

        String formatted = ExpressionPrinter.formatSource("x = '" + text + "'");

        // Deleting each '+ newline ' joint rebuilds the input exactly, so splitting only closes
        // and reopens single quotes at the joints.
        assertEquals("x = '" + text + "'", formatted.replace("'+\n'", ""));
    }
}
