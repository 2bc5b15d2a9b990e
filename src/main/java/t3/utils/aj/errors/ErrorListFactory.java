/*
 * Builds a DetailedErrorList for a model; EMPTY ignores the model and reports no errors.
 */
package t3.utils.aj.errors;

import java.util.ArrayList;

import t3.utils.datamodel.Model;

@FunctionalInterface
public interface ErrorListFactory {

    static final ErrorListFactory EMPTY = m -> new DetailedErrorList(new ArrayList());

    DetailedErrorList get(Model model);

}
