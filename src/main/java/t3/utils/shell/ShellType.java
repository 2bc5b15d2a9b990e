package t3.utils.shell;

/**
 * Where the shell executable of a ShellSettings comes from.
 */
public enum ShellType {
    /**
     * getShellType returns CUSTOM for any executable that is neither a BundledShell nor a
     * PathShell.
     */
    BUNDLED, PATH, CUSTOM
}
