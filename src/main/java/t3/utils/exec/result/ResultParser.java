/*
 * Turns one shell execution into a list of result objects. When the shell reported a status and a
 * find or aggregate query was recognised, parse returns a single redirect that re-expresses that
 * query for the connection. Otherwise splitResults returns the raw text first, followed by the
 * arrays and document collections it finds while scanning the text range by range with
 * DocumentParser. findLineRange, parseArrayAt and parseDocumentAt report positions as Pairs that
 * steer that scan.
 */
package t3.utils.exec.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.exceptions.ParseException;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellQuery;
import t3.utils.shell.parse.document.DocumentParser;

public class ResultParser {
    private ResultParser(){};

    /**
     * info receives a title and a message when a redirect cannot be built, and the list then holds
     * only the raw text result. A status with any other kind of query info, or no status at all,
     * falls through to splitResults.
     */
    public static List parse(boolean documentEditable, ShellCommand shellCommand, ShellOutput shellOutput, Connection connection, long maxResults, BiConsumer info) {
        if (shellOutput.getShellStatus() != null) {

            try {
                ShellQuery shellQueryInfo = shellOutput.getShellQueryInfo();
                if (shellQueryInfo instanceof FindQueryInfo) {
                    FindQueryInfo findQueryInfo = (FindQueryInfo)shellQueryInfo;
                    return Collections.singletonList(new FindQueryRedirect(shellCommand, shellOutput, connection, findQueryInfo));
                }
                else if (shellQueryInfo instanceof AggregateQueryInfo) {
                    AggregateQueryInfo aggregateQueryInfo = (AggregateQueryInfo) shellQueryInfo;
                    return Collections.singletonList(new AggregateQueryRedirect(shellCommand, shellOutput, connection, aggregateQueryInfo));
                }

            } catch (Exception e) {
                // Any exception from building either redirect, checked or unchecked, is logged and
                // reported through info instead of reaching the caller.
                Logger.error("Encountered an error when executing the query in Query Assist: " + e.getMessage());
                info.accept("Error Parsing Query Results", "Encountered an error when executing the query with Query Assist: " + e.getMessage());
                return Collections.singletonList(new RawTextResult(shellOutput));
            }
        }

        return splitResults(documentEditable, shellOutput, maxResults);
    }

    /**
     * Splits results from the shell into the original shell output plus the JSON documents and arrays
     * found in it, also where the shell wrapped them with other contents, like "Type "it" to retrieve
     * more items." At most maxResults parsed results are added.
     */
    private static List splitResults(boolean documentEditable, ShellOutput shellOutput, long maxResults) {
        List result = new ArrayList<>();
        result.add(new RawTextResult(shellOutput));

        String content = shellOutput.getText();

        boolean isEditing = documentEditable;
        if (isEditing) {
            // skip leading empty lines
            while (content.startsWith("\n")) {
                content = content.substring(1);
            }
        }
        // maxResults is tested only between passes of the outer loop, so every array found within
        // one pass is added; with maxResults 1, two arrays in one range both become results.
        int offset = 0;
        int newOffset;
        // the raw text result does not count towards maxResults
        while (offset < content.length() && result.size() - 1 < maxResults) {
            // set once anything but whitespace or an opening bracket has been seen
            boolean generatedJSON = false;

            Pair lineRange = findLineRange(content, offset);
            if (lineRange == null) {
                break;
            }
            // Only the end of the range is used: the scan runs from the current offset, not from
            // the range start, and stops short of this index.
            int endOffset = (Integer) lineRange.getSecond();
            // This happens only at offset 0, when the text starts with a newline or is one
            // character long.
            if (endOffset <= offset) {
                // nothing to scan before the line end: step past it so that the loop moves on
                offset = endOffset + 1;
                continue;
            }

            while(offset < endOffset) {
                char c = content.charAt(offset);
                if (!Character.isWhitespace(c) && !(c == '[') && !(c == '{'))
                    generatedJSON = true;

                // Arrays are tried before documents at each position. After other text, an array
                // is kept only when editing and every element is an object, and then as a
                // CollectionResult. Otherwise read-only mode gives an ArrayResult, and editing
                // gives a CollectionResult, or an ArrayResult if any element is not an object.
                Pair results = parseArrayAt(content, offset);
                if (results != null) {
                    offset = (Integer) results.getSecond();
                    if (generatedJSON) {
                        if (documentEditable) {
                            List doc = toDocumentList((DocumentArray) results.getFirst());
                            if (doc != null) {
                                result.add(new CollectionResult(doc, shellOutput));
                            }
                        }
                    }
                    else {
                        if (!documentEditable) {
                            result.add(new ArrayResult((DocumentArray) results.getFirst(), shellOutput));
                        }
                        else {
                            List doc = toDocumentList((DocumentArray) results.getFirst());
                            if (doc == null) {
                                result.add(new ArrayResult((DocumentArray) results.getFirst(), shellOutput));
                            }
                            else {
                                result.add(new CollectionResult(doc, shellOutput));
                            }
                        }
                    }
                }
                else {
                    // Documents parsed one after another, each attempt starting one past the
                    // previous end, are gathered into one collection until a parse fails.
                    Pair parsedDocument = parseDocumentAt(content, offset);
                    if (parsedDocument != null) {
                        List searchResponseCollection = new LinkedList<>();
                        do {
                            offset = (Integer) parsedDocument.getSecond();
                            // stop if the rest of the line is empty, else keep collecting successive documents
                            if (documentEditable) {
                                searchResponseCollection.add(parsedDocument.getFirst());
                            }
                            // When editing, each document is collected before this check; in
                            // read-only mode it is collected after. So if other text came first
                            // and only whitespace follows up to the next newline, the loop stops,
                            // and the last document is kept only when editing.
                            if (generatedJSON) {
                                newOffset = content.indexOf("\n", offset);
                                if (newOffset > 0 && content.substring(offset, newOffset).strip().isEmpty()) {
                                    break;
                                }
                            }
                            if (!documentEditable) {
                                searchResponseCollection.add(parsedDocument.getFirst());
                            }
                            offset += 1;
                            parsedDocument = parseDocumentAt(content, offset);
                        } while (parsedDocument != null);

                        // the successive documents form a single collection
                        if (generatedJSON) {
                            // After other text, the collection is added only when editing, and the
                            // scan then skips one more character; in read-only mode it is not
                            // added.
                            if (documentEditable) {
                                result.add(new CollectionResult(searchResponseCollection, shellOutput));
                                offset = offset + 1;
                            }
                        }
                        else {
                            result.add(new CollectionResult(searchResponseCollection, shellOutput));
                        }
                    }
                    else {
                        offset++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null array or as soon as an element is not an object, which lets callers
     * fall back to an ArrayResult. Otherwise each object's fields are copied in order into a new
     * DocumentRecord, and an empty array gives an empty list.
     */
    private static List toDocumentList(DocumentArray doc) {
        if (doc == null) {
            return null;
        }
        List searchResponseCollection = new LinkedList();
        for (DocumentElement element : doc.getElements()) {
            if (element instanceof DocumentObject) {
                DocumentRecord rec = new DocumentRecord();
                ((DocumentObject) element).getFields().forEach(rec::addField);
                searchResponseCollection.add(rec);
            }
            else {
                return null;
            }
        }
        return searchResponseCollection;
    }

    /**
     * Returns the start and end of the line after the one that holds offset, or of the first line
     * when offset is 0. It returns null when no newline follows offset or when the next line would
     * start at the end of the text. A last line without a newline ends at length - 1, so "ab\ncd"
     * from offset 1 gives (3, 4).
     */
    private static Pair findLineRange(String content, int offset) {
        int newOffset;
        if (offset == 0) {
            newOffset = offset;
        } else {
            newOffset = content.indexOf("\n", offset);
            if (newOffset < 0) {
                return null;
            }
            newOffset += 1;
        }
        if (newOffset >= content.length()) {
            return null;
        }
        int endOffset = content.indexOf("\n", newOffset);
        if (endOffset < 0) {
            endOffset = content.length() - 1;
        }
        return new Pair(newOffset, endOffset);
    }

    /**
     * Blank text, a missing value and a ParseException all give null, which the scan treats as no
     * array at this position; on success the position the parser reports is returned less one, and
     * the scan resumes there.
     */
    private static Pair parseArrayAt(String content, int offset) {
        if (StringUtils.isBlank(content)) {
            return null;
        }

        try {
            Pair result = new DocumentParser().parseArray(content, offset, false);

            if (result.getSecond() == null) {
                return null;
            }

            return new Pair((DocumentArray) result.getSecond(), (Integer) result.getFirst() - 1);
        } catch (ParseException x) {
            return null;
        }
    }

    /**
     * Same contract as parseArrayAt, but the parsed value is read as a DocumentRecord.
     */
    private static Pair parseDocumentAt(String content, int offset) {
        if (StringUtils.isBlank(content)) {
            return null;
        }

        try {
            Pair result = new DocumentParser().parseDocument(content, offset, false);

            if (result.getSecond() == null) {
                return null;
            }

            return new Pair((DocumentRecord) result.getSecond(), (Integer) result.getFirst() - 1);
        } catch (ParseException x) {
            return null;
        }
    }


}
