package t3.utils.shell;

import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.tool.ShellProcess;
import t3.status.ShellStatusProvider;
import t3.utils.CommandArgument;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ShellProgressListener;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.readpreference.ReadPreferenceResolver;
import t3.utils.document.DocumentRecord;
import t3.utils.exceptions.ParseException;
import t3.utils.format.js.DatabaseNameEscaper;
import t3.utils.settings.AppSettings;
import t3.utils.shell.parse.document.DocumentParser;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnel;
import t3.utils.text.Escapers;

/**
 * A shell process driven through its standard input and output; the status provider that the
 * subclass passes in is the shell's executable. Each command is sent ended by a semicolon (so that
 * the shell reports an unfinished statement rather than take in the next line) and followed by
 * a string literal that holds a fresh boundary; the reply is read up to the line that shows it.
 * After connecting, the session loads its helper script (a resource named by the subclass), which
 * reports the session status and, on request, the find or aggregate query a command made instead
 * of running it.
 */
public abstract class ShellSessionBase
{
	/** Receives what the session shows. */
	public interface OutputSink
	{
		/**
		 * Status for notices, such as the SSH replica set message.
		 */
		ShellStatus infoStatus = ShellStatus.INFO;

		void appendText( String text, ShellStatus status );

		void appendOutput( ShellOutput output );
	}

	protected final Connection connection;
	private final String databaseName;
	private final Runnable onExit;
	private final ShellStatusProvider statusProvider;
	private final Supplier shellBoundary;
	/**
	 * readResponse treats a line starting with this prefix that does not match the current
	 * boundary as an out-of-step reply.
	 */
	protected final String boundaryPrefix = "__mega_boundary_";
	protected BufferedReader reader;
	private Writer writer;
	private ShellProcess process;
	/**
	 * Written by the exit watcher thread and read by the reading loop, so it is volatile.
	 */
	protected volatile boolean running;
	protected volatile ShellStatus shellStatus;
	protected List<SshTunnel> sshTunnels;
	protected boolean tunnelWarningShown;
	/**
	 * Collects output through the default sink until setOutputSink replaces it; start puts it in
	 * the error when the shell ends while connecting.
	 */
	private final StringBuilder reply = new StringBuilder();
	private OutputSink sink = new OutputSink()
	{
		@Override
		public void appendText( String text, ShellStatus status ) { }

		@Override
		public void appendOutput( ShellOutput output ) { reply.append( output.getText() ); }
	};
	private ShellProgressListener progressListener = new ShellProgressListener()
	{
		@Override
		public void taskStarted( String task ) { }

		@Override
		public void taskFinished( String task, boolean success, boolean cancelled ) { }
	};

	protected ShellSessionBase( Connection connection, String databaseName, Runnable onExit, ShellStatusProvider statusProvider, Supplier shellBoundary )
	{
		this.connection = connection;
		this.databaseName = databaseName;
		this.onExit = onExit;
		this.statusProvider = statusProvider;
		this.shellBoundary = shellBoundary;
	}

	protected abstract String getShellName();

	protected abstract String getUtilsScriptName();

	protected abstract void connect( Connection connection, String databaseName, List<ServerAddress> addresses, OutputSink sink, ShellProgressListener progressListener ) throws SshException;

	protected abstract ShellOutput readResponse( String currentShellBoundary, Consumer consumer, BooleanSupplier interruption );

	public void setOutputSink( OutputSink sink )
	{
		this.sink = sink;
	}

	public void setProgressListener( ShellProgressListener progressListener )
	{
		this.progressListener = progressListener;
	}

	/**
	 * Starts the shell of the connection's shell settings and connects it, on a thread of its own.
	 * onStarted runs once the session is ready; onTerminated gets the failure when it can't start,
	 * with what the shell replied while connecting.
	 */
	public void start( Runnable onStarted, Consumer<Exception> onTerminated )
	{
		Thread thread = new Thread( () -> {
			try
			{
				open();
				// running is false only when the process ended during connect, for example after
				// the "exit" sent on failure.
				if ( !running )
				{
					throw new ShellSettingsException( "The " + getShellName() + " shell ended while connecting:\n" + reply );
				}
				onStarted.run();
			}
			catch ( Exception e )
			{
				// stop also closes any SSH tunnels opened before the failure.
				stop();
				onTerminated.accept( e );
			}
		}, getShellName() + " session" );
		// A daemon thread, so the session never keeps the JVM alive.
		thread.setDaemon( true );
		thread.start();
	}

	private void open() throws Exception
	{
		ConnectionEntry entry = connection.getConnectionEntry();
		process = ( (app.tool.ShellCommand) statusProvider ).builder( entry ).add( new CommandArgument( "--quiet" ) ).run();
		reader = new BufferedReader( new InputStreamReader( process.getInputStream(), StandardCharsets.UTF_8 ) );
		writer = new OutputStreamWriter( process.getOutputStream(), StandardCharsets.UTF_8 );
		// Set before the watcher starts, so the false it writes when the process ends is never
		// overwritten by this line.
		running = true;
		Thread watcher = new Thread( () -> {
			try
			{
				process.waitFor();
			}
			catch ( InterruptedException e )
			{
				Thread.currentThread().interrupt();
			}
			running = false;
			// Tunnels are closed whenever the process ends, however it ends.
			closeSshTunnels();
			onExit.run();
		}, getShellName() + " exit" );
		watcher.setDaemon( true );
		watcher.start();
		connect( connection, databaseName, addresses( entry ), sink, progressListener );
	}

	private static List<ServerAddress> addresses( ConnectionEntry entry )
	{
		List<ServerHost> hosts;
		switch ( entry.getConnectionType() )
		{
			case STANDALONE:
				hosts = List.of( entry.getStandaloneHost() );
				break;
			case SHARDED_CLUSTER:
				hosts = entry.getShardedClusterHosts();
				break;
			case DNS_SEEDLIST:
				// Seedlist hosts are resolved into addresses directly.
				return ReadPreferenceResolver.resolveSeedlistHosts( entry );
			default:
				hosts = entry.getHosts();
				break;
		}
		List<ServerAddress> addresses = new ArrayList<>();
		hosts.forEach( host -> addresses.add( new ServerAddress( host.toHostString() ) ) );
		return addresses;
	}

	/** Ends the shell process. */
	public void stop()
	{
		// Cleared first, so reading loops stop once the remaining output is read.
		running = false;
		if ( process != null )
		{
			process.terminate();
		}
		closeSshTunnels();
	}

	public boolean isRunning()
	{
		return running;
	}

	/** Whether the shell runs or has left output that is not read yet. */
	protected boolean hasOutput()
	{
		try
		{
			// ready() lets output still buffered after the process ends be read.
			return running || reader.ready();
		}
		catch ( IOException e )
		{
			return false;
		}
	}

	public ShellStatus getShellStatus()
	{
		return shellStatus;
	}

	/**
	 * Sends the command and reads its reply. A redirected command reports its find or aggregate
	 * query instead of running it; the status is fetched after the command when asked for.
	 */
	public synchronized ShellOutput execute( ShellCommand command )
	{
		if ( command.isRedirectQueries() )
		{
			// Turned off again after the command, even when reading the query fails.
			evaluate( "__megaRedirect(true)" );
		}
		long start = System.currentTimeMillis();
		int timeout = command.getTimeout();
		// The timeout is in milliseconds, and zero or less means none; with 5000 the read stops
		// about 5 s after the command was sent.
		ShellOutput output = send( command.getCommand(), timeout > 0 ? () -> System.currentTimeMillis() - start > timeout : null );
		String text = output.getText();
		ShellQuery query = null;
		if ( command.isRedirectQueries() )
		{
			try
			{
				query = ShellQuery.fromDocument( lastDocument( evaluate( "__megaQuery()" ) ) );
			}
			catch ( Exception e )
			{
				// The failure is shown to the user as part of the command's text.
				text += e.getMessage() + "\n";
			}
			evaluate( "__megaRedirect(false)" );
		}
		if ( command.isFetchShellStatus() )
		{
			fetchShellStatus();
		}
		return new ShellOutput( text, output.getDuration(), shellStatus, query );
	}

	public ShellOutput runCommand( String command )
	{
		return execute( new ShellCommand( command, false ) );
	}

	public ShellOutput useDatabase( String database, boolean fetchShellStatus )
	{
		// The name is escaped so that it stays inside the string literal.
		return execute( new ShellCommand( "db = db.getSiblingDB(\"" + DatabaseNameEscaper.escape( database ) + "\")", fetchShellStatus ) );
	}

	/**
	 * Loads the helper script, and the user's mongorc.js when the settings name one, then reads the
	 * session status.
	 */
	protected void finishConnecting( OutputSink sink, ShellProgressListener progressListener )
	{
		String message = "Loading shell helpers";
		progressListener.taskStarted( message );
		try ( InputStream in = ShellSessionBase.class.getResourceAsStream( "/" + getUtilsScriptName() ) )
		{
			// A missing resource makes in null, and the NullPointerException is caught, so
			// connecting goes on without helpers.
			evaluate( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
		}
		catch ( IOException | NullPointerException e )
		{
			Logger.error( e, "Unable to load " + getUtilsScriptName() );
		}
		AppSettings settings = AppSettings.getInstance();
		if ( settings.isMongorcEnabled() )
		{
			sink.appendOutput( runCommand( "load(\"" + Escapers.JS_STRING.escape( settings.getMongorcPath() ) + "\")" ) );
		}
		fetchShellStatus();
		// Success is reported as whether the process is still running.
		progressListener.taskFinished( message, running, false );
	}

	private void fetchShellStatus()
	{
		Document status = lastDocument( evaluate( "__megaStatus()" ) );
		if ( status != null )
		{
			shellStatus = statusProvider.createStatus( status );
		}
	}

	private String evaluate( String script )
	{
		return send( script, null ).getText();
	}

	private ShellOutput send( String script, BooleanSupplier interruption )
	{
		// A fresh boundary per send, so a stale echo can't end a later read.
		String boundary = boundaryPrefix + shellBoundary.get();
		if ( !running )
		{
			// Nothing is written once the process ended, but output still buffered is read.
			return readResponse( boundary, null, interruption );
		}
		try
		{
			// The semicolon ends the statement; the string literal on the next line is echoed
			// back, and that echo is the boundary line readResponse waits for.
			writer.write( script + ";\n\"" + boundary + "\"\n" );
			writer.flush();
		}
		catch ( IOException e )
		{
			Logger.warn( e, "Unable to send to the shell" );
		}
		return readResponse( boundary, null, interruption );
	}

	/** The last line of the text that is a JSON document, or null. */
	private static Document lastDocument( String text )
	{
		// Only the last line is tried; empty text gives one empty line and so null.
		String[] lines = text.strip().split( "\n" );
		String line = lines[lines.length - 1].strip();
		try
		{
			return line.startsWith( "{" ) ? Document.parse( line ) : null;
		}
		catch ( RuntimeException e )
		{
			Logger.debug( e, "Not a document: " + line );
			return null;
		}
	}

	/** The part of a reply from its first '{' to its last '}', or the trimmed reply. */
	protected String extractResult( String text )
	{
		String trimmed = text == null ? "" : text.strip();
		int start = trimmed.indexOf( '{' );
		int end = trimmed.lastIndexOf( '}' );
		// "ok { a: 1 } x" gives "{ a: 1 }"; text with no braces is returned trimmed.
		return start >= 0 && end > start ? trimmed.substring( start, end + 1 ) : trimmed;
	}

	/** The shell document in the text, or null when there is none. */
	protected DocumentRecord parseDocument( String text )
	{
		try
		{
			// Null or empty text gives null without calling the parser.
			return text == null || text.isEmpty() ? null : (DocumentRecord) new DocumentParser().parseDocument( text, 0, false ).getSecond();
		}
		catch ( ParseException e )
		{
			return null;
		}
	}

	protected void closeSshTunnels()
	{
		List<SshTunnel> tunnels = sshTunnels;
		// Cleared before closing, so a later call, such as from both stop and the exit watcher,
		// finds nothing left to close.
		sshTunnels = null;
		if ( tunnels != null )
		{
			for ( SshTunnel tunnel : tunnels )
			{
				try
				{
					tunnel.close();
				}
				catch ( IOException e )
				{
					Logger.debug( e );
				}
			}
		}
	}

	protected static void sleepQuietly( int millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch ( InterruptedException e )
		{
			// The interrupt flag is restored so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
