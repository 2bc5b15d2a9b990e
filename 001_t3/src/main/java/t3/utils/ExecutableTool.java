package t3.utils;

import java.nio.file.Path;
import java.util.Set;

/**
 * An outside program with the options it reported as supported.
 */
public interface ExecutableTool {

    boolean supports(String option);

    Set<String> getSupportedOptions();

    Path getExecutablePath();

    Object getOption(String key);

    Set<String> getOptionNames();
}
