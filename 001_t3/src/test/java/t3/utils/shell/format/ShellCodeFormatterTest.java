package t3.utils.shell.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class ShellCodeFormatterTest {

    @Test
    void codeIsFormattedThroughTheTypeScriptEngineKeepingShellHelpersAndTheCaret() {
        ShellCodeFormatter formatter = new ShellCodeFormatter();

        assertEquals("show dbs\nfunction f(a) { if (a) { return { x: a } } }\ndb.c.find({ a: 1 }).limit(2)",
                formatter.prepare("show dbs\nfunction f(a){if(a){return {x:a}}}\ndb.c.find({a:1}).limit( 2 )", 0).getFirst());
        assertEquals(new Pair<>("{ a: 1, b: [1, 2] }", 5), formatter.prepare("{a:1,b:[1,2]}", 3));
    }
}
