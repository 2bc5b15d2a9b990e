package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.status.ShellStatusProvider;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ReadPreference;
import t3.utils.connman.ShellProgressListener;
import t3.utils.connman.readpreference.ReadPreferenceResolver;
import t3.utils.format.js.DatabaseNameEscaper;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnelFactory;

public class MongoShell extends ShellSessionBase
{
	/**
	 * Messages that appear in the results returned by the shell and that will be ignored.
	 */
	private static final Set IGNORED_MESSAGES = Set.of(
			"Cannot use 'commands' readMode, degrading to 'legacy' mode",
			"WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater."
	);


	public MongoShell( Connection connection,
              String databaseName,
              Runnable onExit,
              ShellStatusProvider shellStatusFactory,
              Supplier shellBoundary )
	{
		super( connection, databaseName, onExit, shellStatusFactory, shellBoundary );
	}


	@Override
	protected String getShellName()
	{
		return "mongo";
	}


	@Override
	protected String getUtilsScriptName()
	{
		return "mega_shell_utils.js";
	}


	@Override
	protected void connect( Connection connection, String databaseName, List<ServerAddress> addresses, OutputSink sink, ShellProgressListener progressListener ) throws SshException
	{
		String progressMessage = "Connecting shell to \"" + connection.getName() + "\"";
		progressListener.taskStarted( progressMessage );
		ConnectionEntry connectionEntry = connection.getConnectionEntry();
		if ( connectionEntry.isSshEnabled() )
		{
			// Tunnels from an earlier connect are closed as a whole set before a new set is built.
			if  ( sshTunnels != null )
			{
				closeSshTunnels();
			}
			// A tunnel that fails with SshException becomes null and is filtered out, so a list
			// shorter than addresses means some server got no tunnel; the partial set is then
			// closed and connect fails.
			sshTunnels = (List)addresses.stream() //
					.map( adr -> { try { return SshTunnelFactory.of(connectionEntry).createTunnel(adr.getHost(), adr.getPort()); } catch (SshException ignore) { return null; } }) //
					.filter( Objects::nonNull ) //
					.collect(Collectors.toList());

			if(sshTunnels.size() != addresses.size())
			{
				this.closeSshTunnels();
				throw new SshException("SSH tunnel could not be created to some of the target servers");
			}
			else
			{
				// From here on the shell connects to the local tunnel endpoints, one per original
				// address and in the same order.
				addresses = (List) sshTunnels.stream()
				  .map( sshTunnel -> new ServerAddress(sshTunnel.getLocalHost(), sshTunnel.getLocalPort()) )
				  .collect(Collectors.toList());
			}
		}

		// A null or blank database name falls back to "test"; db is both the database opened and
		// the text expected back from the shell.
		String db = "test";
      if ( !Strings.nullToEmpty( databaseName ).trim().isEmpty() )
      {
        db = databaseName;
      }
      StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append( "db = new Mongo(\"mongodb://" ) //
		          .append( StringUtils.join( addresses, "," ) );

		// replicaSet is added only for a named set with more than one address; over SSH it is left
		// out and an info line is shown instead.
		if ( !Strings.isNullOrEmpty( connectionEntry.getReplicaSetName() ) && addresses.size() > 1 )
		{
			if ( connectionEntry.isSshEnabled() )
			{
				sink.appendText( "[INFO] Connections to replica sets using SSH tunnelling are not fully supported by the Mongo shell. Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.",
						sink.infoStatus );
				this.tunnelWarningShown = true;
			} else
			{
				uriBuilder.append( "/?replicaSet=" ) //
				          .append( connectionEntry.getReplicaSetName() );
			}
		}

		uriBuilder.append( "\")" ) //
		          .append( ".getDB(\"" ).append(DatabaseNameEscaper.escape(db)).append("\")" );

		final String uri = uriBuilder.toString();
		final ShellCommand command = new ShellCommand(uri, true);
		ShellOutput output = execute(command);
		final String text = output.getText();
		final String databaseEchoReference = db.replace( '\r', '\n' );
		// Success means the database name comes back on its own line: the whole reply equals it
		// plus a newline, or it sits between newlines after other text, as in "warning\nsales\n".
		// A \r in the name is turned into \n before comparing.
		final boolean isConnected = text.equals(databaseEchoReference + "\n") || text.indexOf("\n" + databaseEchoReference + "\n") > 0;

		if ( isConnected )
		{
			sink.appendText( text, output.getShellStatus());
		}
		else
		{
			sink.appendOutput( output );
		}

		progressListener.taskFinished( progressMessage, isConnected, false );
		if ( isConnected )
		{
			// Read preference is set only for multi-address connections; PRIMARY takes no tag
			// argument, while any other preference appends the entry's tags as a second argument.
			if ( addresses.size() > 1 )
			{
				ReadPreferenceResolver.resolve( connectionEntry ).ifPresent( readPreference -> {
					final StringBuilder readPreferenceCommandText = new StringBuilder();
					readPreferenceCommandText.append( "db.getMongo().setReadPref(\"" )
					                  .append( readPreference.toUriString() )
					                  .append( "\"" );
					if ( ReadPreference.PRIMARY != readPreference )
					{
						readPreferenceCommandText.append( ", " ).append( connectionEntry.getReadPreferenceTags() );
					}
					readPreferenceCommandText.append( ")" );
								 sink.appendOutput( execute( new ShellCommand( readPreferenceCommandText.toString(), false ) ) );
				} );
			}
			if ( connectionEntry.isAuthEnabled() )
			{
				String progressMsg = "Authenticating shell";
				progressListener.taskStarted( progressMsg );

				// An authentication database equal to the connection database counts as none, so
				// auth then runs in the current database.
				boolean hasAuthDb = !connectionEntry.getAuthenticationDatabase().isEmpty() && !connectionEntry.getAuthenticationDatabase().equals( db );
				if ( hasAuthDb )
				{
					useDatabase( connectionEntry.getAuthenticationDatabase(), false );
					/*
					     Run auth on the authDatabase
					*/
					String textOutput = runCommand( AuthScripts.authCommandFor( connectionEntry )).getText();
										textOutput = Strings.nullToEmpty(textOutput).trim();
					// The trimmed reply may carry other lines, so a 1 on its own line anywhere
					// counts; "warning\n1" passes through endsWith. The branch below without a
					// separate database accepts only a reply of exactly 1.
					boolean isAuthenticated = textOutput.equals("1") || textOutput.startsWith("1\n") || textOutput.indexOf("\n1\n") > 0 || textOutput.endsWith("\n1");

					progressListener.taskFinished( progressMsg, isAuthenticated, false );
					if ( isAuthenticated )
					{
							 sink.appendOutput( new ShellOutput( "authenticated\n", shellStatus ));
							/*
							     Switch back to the database used for the connection
							*/
							 useDatabase( db, false );

                              finishConnecting(sink, progressListener);
					}
					else {
							 String errMessage = AuthScripts.buildFailureMessage( connectionEntry, textOutput );
							 sink.appendOutput( new ShellOutput( errMessage, shellStatus  ));
                             finishConnecting(sink, progressListener);
							 // The failure text and finishConnecting come before "exit", so the
							 // reason is shown before the session closes.
							 this.runCommand( "exit" );
					}
				}
				else
				{
					ShellOutput authReplyOutput = runCommand( AuthScripts.authCommandFor( connectionEntry ) );
					final boolean isAuthenticated = Strings.nullToEmpty(authReplyOutput.getText()).trim().equals( "1" );
					progressListener.taskFinished( progressMsg, isAuthenticated, false );
					final ShellStatus authShellStatus = authReplyOutput.getShellStatus();
                    if ( isAuthenticated )
					{
						sink.appendOutput( new ShellOutput( "authenticated\n", authShellStatus ));
                        finishConnecting( sink, progressListener );
					}
					else {
						sink.appendOutput( new ShellOutput( "authentication failed, please review connection settings.\n", authShellStatus));
                        finishConnecting( sink, progressListener );
                        this.runCommand( "exit" );
					}
				}
			}
			else
			{
                    finishConnecting( sink, progressListener );
			}
		}
		else
		{
             finishConnecting(sink, progressListener);
			this.runCommand( "exit" );
		}
	}

	// Reads the resposne from the shell
	@Override
	protected ShellOutput readResponse( String currentShellBoundary, Consumer consumer, BooleanSupplier interruption )
	{
		String line;
		StringBuilder result = new StringBuilder();
		final long ts1 = System.currentTimeMillis();

		// Polls rather than blocks: readLine runs only when the reader is ready, otherwise the
		// loop sleeps 10 ms, so the interruption check runs on every pass even while the shell is
		// silent.
		while ( hasOutput() )
		{
			try {
				line = null;
				if ( reader.ready() )
				{
					line = reader.readLine();
				}

				if ( interruption != null && interruption.getAsBoolean() ) {
						break;
				}
				if(line == null) {
						// ready is false - sleep and retry
						sleepQuietly( 10 );
						continue;
				}
				// The boundary either stands alone or follows a prompt ending in "> "; a line with
				// the boundary prefix but another value is out of step and stops reading with an
				// exception.
				if ( line.equals( currentShellBoundary ) || line.endsWith( "> " + currentShellBoundary ) ) {
						// boundary found
						break;
				}
				else if (line.startsWith( boundaryPrefix )) {
					throw new IllegalStateException( "Unexpected boundary: '" + line + "', expected '" + currentShellBoundary + "'" );
				}
				else if ( IGNORED_MESSAGES.contains( line ) )
				{
					// Ignored message - only logged for debugging
					Logger.debug( "Ignored line '" + line + "'." );
					continue;
				}
				// readLine strips line ends, so each kept line gets a \n back before it is stored
				// and streamed.
				line += "\n";
				result.append( line );
				if ( consumer != null ) {
					consumer.accept( line );
				}
			}catch (IOException e) {
				// wait a tick before trying to read again
				sleepQuietly(100);
				Logger.warn(e, "Encountered exception reading shell output.");
			}
		}

		// A null sent to the consumer marks the end of this command's output.
		if ( consumer != null ) {
			consumer.accept(null);
		}
		final long ts2 = System.currentTimeMillis();
		final Duration d = Duration.ofMillis( ts2 - ts1 );
		return new ShellOutput( result.toString(), d, shellStatus);
	}
}
