/*
 * Deferred factory for an Operation; creation may throw ParseException.
 */
package t3.utils.shell.parse;

import t3.utils.exceptions.ParseException;
import t3.utils.operation.model.Operation;

@FunctionalInterface
public interface Creator {
    Operation create() throws ParseException;
}
