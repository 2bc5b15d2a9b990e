/*
 * Checks QueryAnalyzer through ParsedCommand.queryStatementAt, which returns find and aggregate
 * statements, including getCollection and getSiblingDB forms, and null for others. It also checks
 * that evaluateValue evaluates a new Date expression.
 */
package t3.utils.shell.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

class QueryAnalyzerTest {

    @Test
    void findAndAggregateQueriesAreRecognisedAndOtherStatementsAreNot() {
        String[] lines = {
                "db.coll.find({a: {$gt: 1}}).sort({b: -1}).limit(5)",
                "db.getCollection(\"c\").aggregate([{$match: {x: 1}}])",
                "db.getSiblingDB(\"x\").c.find()",
                "db.coll.insertOne({a: 1})",
                "db.coll.find().count()",
                "other.coll.find({})" };
        // Joined by single newlines, each line starts one past the end of the previous one.
        String script = String.join("\n", lines);

        ParsedCommand command = ParsedCommand.parse(script, true);

        int offset = 0;
        for (int i = 0; i < lines.length; i++) {
            // One character into line i; the first line is 50 characters, so the second is probed
            // at 52.
            Statement query = command.queryStatementAt(offset + 1);
            // The first three lines are queries; insertOne, a find ended by count() and a receiver
            // other than db are not.
            if (i < 3) {
                assertEquals(lines[i], script.substring(query.getStartOffset(), query.getEndOffset()));
            } else {
                assertNull(query, lines[i]);
            }
            offset += lines[i].length() + 1;
        }
    }

    @Test
    void aDateWrittenWithNewIsEvaluated() throws Exception {
        // new Date(0) evaluates to the epoch instant.
        assertEquals(new Date(0), new QueryAnalyzer().evaluateValue("new Date(0)"));
    }
}
