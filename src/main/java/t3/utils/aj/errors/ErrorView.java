package t3.utils.aj.errors;

import java.util.List;

/**
 * Read-only queries over validation errors, by error kind and by the model object each error is
 * attached to.
 */
public interface ErrorView {

    /**
     * Get list of errors as a collection of ValidationErrors
     */
    List getErrors();

    /**
     * Matches by runtime type, so interfaces such as DatasetNamed also work as filters.
     */
    List getErrorsOfType(Class c);

    /**
     * Get list of errors for a given model entry
     */
    List getErrorsFor(Object object);

    /**
     * Determine if no errors were encountered
     */
    boolean isEmpty();

    boolean hasErrors();

    /**
     * Determine if no errors were encountered for a given object
     */
    boolean isClearOf(Object object);

    boolean hasErrorFor(Object object);

}
