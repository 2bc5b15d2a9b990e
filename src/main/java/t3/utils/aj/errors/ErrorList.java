/*
 * Keeps only the ERROR-severity entries of the given list and answers queries over them by error
 * type or by source object; WARNING entries are dropped at construction and can never be queried.
 */
package t3.utils.aj.errors;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorList implements ErrorView {

    private final List<ValidationError> errors;

    ErrorList(List<ValidationError> validationErrors) {
        errors = validationErrors.stream().filter(s -> s.getSeverity() == Severity.ERROR).collect(Collectors.toList());
    }

    @Override
    public List getErrors() {
        // Returns a copy, so callers can't change the stored errors through it.
        return new ArrayList(errors);
    }

    @Override
    public List getErrorsOfType(Class c) {
        return errors.stream().filter(c::isInstance).collect(Collectors.toList());
    }

    @Override
    public List getErrorsFor(Object object) {
        // Matching uses the error source's equals, so the argument must equal the object the error
        // was created with.
        return errors.stream().filter(e -> e.getSource().equals(object)).collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    @Override
    public boolean hasErrors() {
        return !isEmpty();
    }

    @Override
    public boolean isClearOf(Object object) {
        return errors.stream().map(ValidationError::getSource).noneMatch(source -> source.equals(object));
    }

    @Override
    public boolean hasErrorFor(Object object) {
        return !isClearOf(object);
    }

}
