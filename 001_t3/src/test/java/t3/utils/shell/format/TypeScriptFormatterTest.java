package t3.utils.shell.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class TypeScriptFormatterTest {

    @Test
    void codeIsFormattedThroughTheTypeScriptEngineAndTheCaretFollows() {
        Pair<String, Integer> formatted = new TypeScriptFormatter()
                .format("function f(a){if(a){return {x:a}}}\ndb.c.find({a:1}).limit( 2 )", 36);

        assertEquals("function f(a) { if (a) { return { x: a } } }\ndb.c.find({ a: 1 }).limit(2)",
                formatted.getFirst());
        assertEquals(46, (int) formatted.getSecond());
    }
}
