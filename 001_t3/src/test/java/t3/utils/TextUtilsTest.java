package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextUtilsTest {

    @Test
    void quotedShellLiteralGivesTheName() {
        // QueryAnalyzer reads db.getCollection('it\'s') this way.
        assertEquals("it's", TextUtils.unescape(TextUtils2.unquote("'it\\'s'")));
        assertEquals("a b", TextUtils.normalize(" a\n\t b "));
    }

    @Test
    void labelsAreShortenedToTheirLimit() {
        String name = "x".repeat(60);
        assertEquals(44, TextUtils2.truncate(name, 44).length());
        assertEquals("3 sources", TextUtils2.countOf(3, "source"));
        assertEquals("1 field", 1 + " " + TextUtils2.pluralize("field", 1));
    }

    @Test
    void shellPromptIsADatabaseName() {
        // MongoshShell takes "test> " as a prompt, but not a line of output such as "a b> ".
        assertTrue(PromptUtils.validate("test").isEmpty());
        assertFalse(PromptUtils.validate("a b").isEmpty());
        assertFalse(PromptUtils.validateCollectionName("system.users").isEmpty());
    }
}
