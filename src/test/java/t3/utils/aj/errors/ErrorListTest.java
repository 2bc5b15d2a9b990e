/*
 * Checks that ErrorList keeps only ERROR-severity entries and answers per source: a source with
 * only a warning counts as clear, and a list of warnings alone has no errors.
 */
package t3.utils.aj.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ErrorListTest {

    @Test
    void keepsErrorsOnlyAndAnswersPerSource() {
        // A source is any object; a string is enough here.
        Object table = "orders";
        ValidationError error = new ValidationError(table, Severity.ERROR, "missing column");
        ValidationError warning = new ValidationError("users", Severity.WARNING, "unused");
        ErrorList list = new ErrorList(List.of(error, warning));

        assertEquals(List.of(error), list.getErrors());
        assertTrue(list.hasErrorFor(table));
        assertTrue(list.isClearOf("users"));
        assertFalse(new ErrorList(List.of(warning)).hasErrors());
    }
}
