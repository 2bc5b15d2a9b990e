/*
 * Immutable result of one shell command: its text, an elapsed duration, the shell status and
 * optional query details. The shorter constructors fill in Duration.ZERO and a null query, so
 * getShellQueryInfo may return null.
 */
package t3.utils.shell;

import java.time.Duration;

public class ShellOutput
{
	private final String text;
	private final Duration duration;
	private final ShellStatus shellStatus;
	private final ShellQuery shellQueryInfo;
    public ShellOutput(String text, ShellStatus shellStatus) {
        this( text, Duration.ZERO, shellStatus);
    }
	public ShellOutput( String text, Duration duration, ShellStatus shellStatus) {
        this( text, duration, shellStatus, null );
	}
    public ShellOutput( String text, Duration duration, ShellStatus shellStatus, ShellQuery queryInfo) {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.shellQueryInfo = queryInfo;
    }

	public String getText()
	{
		return text;
	}

	public Duration getDuration()
	{
		return duration;
	}

	public ShellStatus getShellStatus()
	{
		return shellStatus;
	}

	public ShellQuery getShellQueryInfo()
	{
		return shellQueryInfo;
	}

	@Override
	public String toString()
	{
		return "ShellOutput{" + "text='" + text + '\'' + ", duration=" + duration + ", shellStatus=" + shellStatus + ", shellQueryInfo=" + shellQueryInfo + '}';
	}
}
