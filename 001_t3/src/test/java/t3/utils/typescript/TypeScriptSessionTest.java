package t3.utils.typescript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class TypeScriptSessionTest {

    @Test
    void codeIsFormattedByTheTypeScriptEngineAndTheCaretFollows() throws Exception {
        TypeScriptSession session = TypeScriptEngine.getInstance().createSession();
        session.updateSource("function f(a){if(a){return {x:a}}}\ndb.c.find({a:1}).limit( 2 )");

        Pair<String, Integer> formatted = session.format(36, 120);

        assertEquals("function f(a) { if (a) { return { x: a } } }\ndb.c.find({ a: 1 }).limit(2)",
                formatted.getFirst());
        assertEquals(46, (int) formatted.getSecond());
    }
}
