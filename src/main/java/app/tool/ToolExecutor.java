/*
 * Wraps an external tool executable. The constructor checks the path, learns the supported options
 * from the tool's --help output (cached per executable string in OptionCache), and fixes the
 * version from a user string or by running --version. createArg rejects any option name outside
 * the probed set. execute puts the subclass's common arguments before the caller's, converts them
 * to strings, quotes them on Windows, and starts a process wrapped in ShellProcess with stderr
 * merged into stdout.
 */
package app.tool;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.CommandArgument;
import t3.utils.ExecutableTool;
import t3.utils.Platform;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.version.MongoVersion;
import t3.utils.mongoshell.ShellVersion;
import t3.utils.tools.NativeLibraries;

public abstract class ToolExecutor implements ExecutableTool {

    /**
     * The first pattern matches GNU-style --name followed by =, space, comma or end of line. The
     * second matches slash-style /name of at least two word characters followed by colon, space,
     * comma or end. Example: "  --host arg" yields host. Both forms are later stored with a --
     * prefix.
     */
    private static final List<Pattern> OPTION_PATTERNS = Arrays.asList(
            Pattern.compile("(^|\\s)--(?<option>\\w+)(=|\\s|,|$)"),
            Pattern.compile("(^|\\s)/(?<option>\\w{2,})(:|\\s|,|$)")
    );
    protected final Map<String, Object> options = new HashMap<>();
    private final Set<String> supportedOptions;
    protected final Path executablePath;
    public final MongoVersion version;

    protected ToolExecutor(String executable, String userVersion) throws ToolException {
        try {
            executablePath = Paths.get(executable);
        } catch (InvalidPathException e) {
            throw new ToolException(executable + " path is invalid: " + e.getMessage(), e);
        }

        if (!Files.exists(executablePath)) {
            throw new ToolException("File " + executable + " could not be found");
        }

        if (Files.isDirectory(executablePath)) {
            throw new ToolException(executable + " is a directory, not a file");
        }

        if (!Files.isExecutable(executablePath)) {
            throw new ToolException("File " + executable + " is not executable");
        }

        // Probing runs only the first time a given executable string is seen; later instances
        // reuse the cached set.
        OptionCache cache = OptionCache.getInstance();
        if (!cache.hasOptions(executable)) {
            Set<String> options = probeOptions(executable);

            cache.putOptions(executable, options);
        }

        supportedOptions = new ImmutableSet.Builder<String>()
                .addAll(cache.getOptions(executable))
                .build();

        // An empty option set is rejected before version detection, which would otherwise run the
        // tool again.
        if (supportedOptions.isEmpty()) {
            throw new ToolException("The executable '" + executable + "' is invalid (does not support any options).");
        } else if (userVersion == null || ShellVersion.AUTO.getVersionString().equals(userVersion)) {
            version = detectVersion();
            Logger.debug("Read version {0}", version);
        } else {
            version = parseVersion(userVersion);

            if (version != null) {
                Logger.debug("Parsed version string {0} as {1}", userVersion, version);
            } else {
                throw new ToolException("Failed to parse version string " + userVersion);
            }
        }

        // The version check runs last, after version is assigned, so subclasses overriding
        // isVersionSupported can read it.
        if (!isVersionSupported()) {
            throw new ToolException(String.format("MongoToolVersion %s of %s is not supported", version.getVersionText(), executable));
        }

    }

    protected MongoVersion parseVersion(String versionString) {
        return MongoVersion.parse(versionString);
    }

    @Override
    public boolean supports(String arg) {
        return supportedOptions.contains(arg);
    }

    @Override
    public Set<String> getSupportedOptions() {
        return supportedOptions;
    }

    public final ShellProcess run(ConnectionEntry connection, CommandArgument... args) throws IOException {
        // An empty varargs array becomes an immutable empty list, so the argument list is never
        // null.
        List<CommandArgument> argList = args.length > 0 ? Arrays.asList(args) : Collections.emptyList();
        return execute(connection, argList);
    }

    public CommandBuilder builder(ConnectionEntry entry) {
        return new CommandBuilder(this, entry);
    }

    @Override
    public Path getExecutablePath() {
        return executablePath;
    }

    @Override
    public Object getOption(String key) {
        return options.get(key);
    }

    @Override
    public Set<String> getOptionNames() {
        return options.keySet();
    }

    /**
     * The check uses the name as stored by parseOptions, so "--host" passes if the help output
     * mentioned either --host or /host.
     */
    public CommandArgument createArg(String name, String val) {
        CommandArgument arg = new CommandArgument(name, val);

        if (!supports(name)) {
            throw new OptionException(arg, executablePath);
        }

        return arg;
    }

    public CommandArgument makeOption(MongoOption key, String value) {
        String s = key.getFlag();
        return createArg(s, value);
    }

    public CommandArgument makeFlag(MongoOption key) {
        return makeOption(key, null);
    }

    CommandArgument copyArg(CommandArgument arg) {
        return createArg(arg.getName(), arg.getValue());
    }

    /**
     * Common arguments always come before the caller's arguments on the command line.
     */
    ShellProcess execute(ConnectionEntry connection, List<CommandArgument> args) throws ToolException {
        List<CommandArgument> allArgs = new ArrayList<>(buildCommonArgs(connection));
        allArgs.addAll(args);

        return new ShellProcess(this, createProcess(allArgs));
    }

    protected boolean isVersionSupported() throws ToolException {
        return true;
    }

    protected ProcessBuilder createProcess(List<CommandArgument> allArgs) {
        List<String> cmdLine = new ArrayList<>();

        cmdLine.add(executablePath.toString());
        List<String> stringList = convertArgs(allArgs);
        // Backslashes before a quote are doubled and the quote is escaped; trailing backslashes
        // are doubled so they cannot escape the closing quote. Examples: a"b becomes "a\"b", and
        // c:\dir\ becomes "c:\dir\\".
        if (Platform.isWindows()) {
            // quote every argument for the Windows command line, escaping embedded quotes
            stringList = stringList.stream()
                    .map(s -> s.replaceAll("((\\\\)*)[\"]", "$1$1\\\\\""))
                    .map(s -> s.replaceAll("(\\\\+)$", "$1$1"))
                    .map(s -> "\"" + s + "\"")
                    .collect(Collectors.toList());
        }
        cmdLine.addAll(stringList);
        ProcessBuilder builder = new ProcessBuilder(ImmutableList.copyOf(cmdLine));
        // HOME is set to the absolute user.home path, or to a relative fallback directory resolved
        // against the working directory when that property is absent.
        builder.environment().put("HOME", Paths.get(System.getProperty("user.home", ".3T")).toAbsolutePath().toString());
        applyEnvironment(builder);

        return builder.redirectErrorStream(true);
    }

    protected abstract List<CommandArgument> buildCommonArgs(ConnectionEntry connection);

    protected abstract List<String> convertArgs(List<CommandArgument> args);

    /**
     * Runs the tool with only the version flag, with no common arguments, and returns the first
     * output line that parses, terminating the process at that point. An IOException is logged,
     * and both that case and output with no parsable line end in ToolException.
     */
    public MongoVersion detectVersion() {
        try {
            CommandArgument arg = new CommandArgument(MongoOption.VERSION.getFlag(), null);
            ShellProcess proc = new ShellProcess(this, createProcess(Collections.singletonList(arg)));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))) {
                String line;

                while ((line = reader.readLine()) != null) {
                    MongoVersion parsedVersion = parseVersion(line);

                    if (parsedVersion != null) {
                        proc.terminate();
                        return parsedVersion;
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(e, "Unable to find version");
        }

        throw new ToolException("could not detect software version of " + executablePath);
    }

    /**
     * Lines are collected until output ends or ten seconds pass, then the process gets up to
     * another ten seconds to exit. The flag named timedOut holds waitFor's result, which is true
     * when the process exited in time, and only then is the exit code read. A nonzero exit code
     * throws with the collected output as the message, and any exception while starting or reading
     * is wrapped in ToolException.
     */
    private static Set<String> probeOptions(String executable) throws ToolException {
        // run the executable with '--help' and collect its output
        boolean timedOut = false;
        int returnCode = 0;
        List<String> output = new ArrayList<>();

        try {
            ProcessBuilder builder = new ProcessBuilder(executable, "--help");
            builder.redirectErrorStream(true);
            applyEnvironment(builder);
            Process proc = builder.start();

            BufferedReader bufferedOutput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;
            long start = System.currentTimeMillis();
            // The time limit is checked only after readLine returns, so a read that blocks is not
            // interrupted by it.
            while ((line = bufferedOutput.readLine()) != null && (System.currentTimeMillis() - start) < 10_000) {
                output.add(line);
            }

            timedOut = proc.waitFor(10000, TimeUnit.MILLISECONDS);

            if (timedOut) {
                returnCode = proc.exitValue();
            }

            try {
                proc.destroy();
            } catch (Throwable t) {
                Logger.warn(t);
            }
        } catch (Exception ex) {
            String msg = "Encountered exception whilst attempting to determine supported options of shell executable '"
                    + executable + "'.";
            Logger.warn(ex, msg);
            throw new ToolException(ex);
        }

        // deal with problematic process states
        if (!timedOut) {
            throw new ToolException("The executable '" + executable + "' took too long to finish");
        } else if (returnCode != 0) {
            throw new ToolException(StringUtils.join(output, '\n'));
        }

        return parseOptions(output);
    }

    private static void applyEnvironment(ProcessBuilder builder) {
        // Applied both when probing and when running, so both see the same native library path
        // whenever NativeLibraries provides one.
        NativeLibraries.getLibraryPath().ifPresent(path -> builder.environment().put("DYLD_LIBRARY_PATH", path));
    }

    /**
     * At most one option is taken from each line, and repeated names collapse in the set.
     */
    private static Set<String> parseOptions(List<String> input) {
        Set<String> options = new HashSet<>();

        for (String line : input) {
            Optional<String> option = extractOption(line);
            option.ifPresent(s -> options.add("--" + s));
        }

        return options;
    }

    /**
     * Null or empty lines give no option. Patterns are tried in order, so a line holding both
     * styles yields the -- one.
     */
    public static Optional<String> extractOption(String line) {
        if (Strings.isNullOrEmpty(line)) {
            return Optional.empty();
        }

        return OPTION_PATTERNS.stream().map(pattern -> pattern.matcher(line))
                .filter(Matcher::find)
                .map(m -> m.group("option"))
                .findFirst();
    }

    /**
     * Delegates to the version fixed in the constructor.
     */
    public boolean isAtLeast(int major, int minor, int bugfix) {
        return version.isAtLeast(major, minor, bugfix);
    }

}
