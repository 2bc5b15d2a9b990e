/*
 * Entry point for validating a Model: analyze hands the model and this analyzer to a new
 * ErrorCollector, which reads metadataProvider, and wraps the collected errors in a
 * DetailedErrorList.
 */
package t3.utils.aj.errors;

import com.mongodb.lang.Nullable;

import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.Model;

public class ErrorAnalyzer {

    final MetadataProvider metadataProvider;

    public ErrorAnalyzer(@Nullable MetadataProvider mp) {
        metadataProvider = mp;
    }

    /**
     * Generate a list of errors associated with a data model
     */
    public DetailedErrorList analyze(Model model) {
        ErrorCollector errorCollector = new ErrorCollector(this, model);
        return new DetailedErrorList(errorCollector.collect());
    }

}
