package t3.utils.shell;

import t3.utils.TextUtils2;

/**
 * Immutable description of one command sent to a shell session, with flags for what extra state to
 * fetch.
 */
public final class ShellCommand
{
	/** The command to perform. [Required] */
	private final String command;

	/** The command timeout in milliseconds or <code>0</code> to wait indefinitely. [Optional, default = <code>0</code>] */
	private final int timeout;

	/** Indicates if query results should be redirected
	 */
	private final boolean redirectQueries;

	/**
	 * Indicates if shell status should be fetched
	 */
	private final boolean fetchShellStatus;

	/**
	 * Indicates if shell environment should be fetched
	 */
	private final boolean fetchShellEnvironment;

	/**
	 * Creates a shell command to be exec'ed without fetching the shell environment.
	 *
	 * @param command - The command string.
	 */
	public ShellCommand( String command, boolean fetchShellStatus )
	{
		// The two shorter constructors always set no timeout and do not redirect queries.
		this( command, fetchShellStatus, false );
	}

	public ShellCommand( String command, boolean fetchShellStatus, boolean fetchShellEnvironment)
	{
		this(command, 0, false, fetchShellStatus, fetchShellEnvironment);
	}

	/**
	 * Creates a shell command to be exec'ed.
	 *
	 * @param command - The command string.
	 * @param timeout - The command timeout in milliseconds. Use 0 for no timeout.
	 */
	public ShellCommand( String command, int timeout, boolean redirectQueries, boolean fetchShellStatus, boolean fetchShellEnvironment)
	{
		this.command = command;
		this.timeout = timeout;
		this.redirectQueries = redirectQueries;
		this.fetchShellStatus = fetchShellStatus;
		this.fetchShellEnvironment = fetchShellEnvironment;
	}

	public String getCommand()
	{
		return command;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public boolean isRedirectQueries()
	{
		return redirectQueries;
	}

	public boolean isFetchShellStatus()
	{
		return fetchShellStatus;
	}

	public boolean isFetchShellEnvironment()
	{
		return fetchShellEnvironment;
	}

	@Override
	public String toString()
	{
		// The command text is shortened to 512 characters so long scripts do not flood logs.
		return "ShellCommand{" + "command='" + TextUtils2.abbreviate(command, 512) + '\'' +
			", redirectQueries=" + redirectQueries + ", fetchShellStatus=" + fetchShellStatus + ", fetchShellEnvironment=" +
						fetchShellEnvironment + '}';
	}
}
