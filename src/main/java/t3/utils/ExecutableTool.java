package t3.utils;

import java.nio.file.Path;
import java.util.Set;

/**
 * An external command-line tool (mongodump, mongorestore, a shell) and the options its help lists.
 */
public interface ExecutableTool {

    boolean supports(String option);

    Set<String> getSupportedOptions();

    Path getExecutablePath();

    /**
     * Returns Object, so callers cast to the type they expect.
     */
    Object getOption(String key);

    Set<String> getOptionNames();
}
