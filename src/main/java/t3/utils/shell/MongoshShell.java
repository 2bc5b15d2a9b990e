/*
 * Drives the mongosh shell much as MongoShell drives the legacy one, differing in how the
 * connection string is built and how replies are read. connect adds replicaSet, tls,
 * tlsAllowInvalidCertificates and loadBalanced query parameters, leaves SRV addresses unredirected
 * under SSH, and judges authentication by the reply's ok field through isAuthenticated.
 * readResponse removes prompt prefixes and continuation dots from each output line: stripPrompt
 * relies on promptPrefixLength, which recognises a database-name prompt or a replica set prompt
 * with member state, and stripContinuationPrompts then peels off leading dot runs.
 */
package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.tool.ShellStatusFactory;
import t3.utils.PromptUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionScheme;
import t3.utils.connman.ReadPreference;
import t3.utils.connman.ShellProgressListener;
import t3.utils.connman.readpreference.ReadPreferenceResolver;
import t3.utils.document.DocumentRecord;
import t3.utils.format.js.DatabaseNameEscaper;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnelFactory;

public class MongoshShell extends ShellSessionBase
{
	public MongoshShell( Connection connection,
              String databaseName,
              Runnable onExit,
              ShellStatusFactory shellStatusFactory,
              Supplier shellBoundary )
	{
		super( connection, databaseName, onExit, shellStatusFactory, shellBoundary );
	}


	@Override
	protected String getShellName()
	{
		return "mongosh";
	}


	@Override
	protected String getUtilsScriptName()
	{
		return "mega_mongosh_utils.min.js";
	}

	@Override
	protected void connect(Connection connection, String databaseName, List<ServerAddress> addresses, OutputSink sink, ShellProgressListener progressListener) throws SshException {
		String progressMessage = "Connecting shell to \"" + connection.getName() + "\"";
		progressListener.taskStarted( progressMessage );
		ConnectionEntry connectionEntry = connection.getConnectionEntry();
		if ( connectionEntry.isSshEnabled() ) {
			// Tunnels from an earlier connect are closed as a whole set before a new set is built.
			if  ( sshTunnels != null )
			{
				closeSshTunnels();
			}
			sshTunnels = (List)addresses.stream() //
					.map( adr -> { try { return SshTunnelFactory.of(connectionEntry).createTunnel(adr.getHost(), adr.getPort()); } catch (SshException ignore) { return null; } }) //
					.filter( Objects::nonNull ) //
					.collect(Collectors.toList());

			if(sshTunnels.size() != addresses.size())
			{
				this.closeSshTunnels();
				throw new SshException("SSH tunnel could not be created to some of the target servers");
			}
			else if(ConnectionScheme.SRV != connectionEntry.getScheme()) //can't redirect the hosts address with SRV connections
			{
				// Non-SRV connections are redirected to the local tunnel endpoints, one per
				// original address in order.
				addresses = (List) sshTunnels.stream()
				  .map( sshTunnel -> new ServerAddress(sshTunnel.getLocalHost(), sshTunnel.getLocalPort()) )
				  .collect(Collectors.toList());
			}
			else
			{
				// The tunnels stay open but the addresses are left as given, and the flag is set
				// in place of redirection.
				this.tunnelWarningShown = true;
			}
		}

		String db = "test";
		if ( !Strings.nullToEmpty( databaseName ).trim().isEmpty() )
		{
			db = databaseName;
		}
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append( "db = new Mongo(\"mongodb://" ) //
				.append( StringUtils.join( addresses, "," ) );

		// Unlike the legacy shell, replicaSet is added here with SSH too.
		if ( !Strings.isNullOrEmpty( connectionEntry.getReplicaSetName() ) && addresses.size() > 1 )
		{
			uriBuilder.append( "/?replicaSet=" ) //
					.append( connectionEntry.getReplicaSetName() );
		}

		// Each parameter checks for "/?" so the first one opens the query and later ones join with
		// &; tlsAllowInvalidCertificates always uses & because tls=true was just added. Example:
		// set rs0 over TLS with ACCEPT_ANY ends in
		// /?replicaSet=rs0&tls=true&tlsAllowInvalidCertificates=true.
		if(connectionEntry.isSslEnabled())
		{
			if(uriBuilder.indexOf("/?") > 0)
			{
				uriBuilder.append("&tls=true");
			}
			else
			{
				uriBuilder.append("/?tls=true");
			}

			if ( ConnectionEntry.CaMode.ACCEPT_ANY == connectionEntry.getCertificateAuthorityMode() )
			{
				uriBuilder.append("&tlsAllowInvalidCertificates=true");
			}
		}

		// loadBalanced follows the same rule, after any tls parameters.
		if(connectionEntry.isLoadBalanced())
		{
			if(uriBuilder.indexOf("/?") > 0)
			{
				uriBuilder.append("&loadBalanced=true");
			}
			else
			{
				uriBuilder.append("/?loadBalanced=true");
			}
		}

		uriBuilder.append( "\")" ) //
				.append( ".getDB(\"" ).append(DatabaseNameEscaper.escape(db)).append("\")" );

		final String uri = uriBuilder.toString();
		final ShellCommand command = new ShellCommand(uri, true);
		ShellOutput output = execute(command);
		final String text = output.getText();
		// Success only needs the reply to end with the database name and a newline, so lines
		// before it don't matter.
		final boolean isConnected = text.endsWith(db + "\n");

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

				boolean hasAuthDb = !connectionEntry.getAuthenticationDatabase().isEmpty() && !connectionEntry.getAuthenticationDatabase().equals( db );
				if ( hasAuthDb )
				{
					useDatabase( connectionEntry.getAuthenticationDatabase(), false );
					/*
					     Run auth on the authDatabase
					*/
					ShellOutput authReplyOutput = runCommand( AuthScripts.authCommandFor( connectionEntry ));
					// Both branches judge the reply by its ok field instead of the printed 1 that
					// the legacy shell checks.
					final boolean isAuthenticated = isAuthenticated(authReplyOutput);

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
						// The reply is stripped of surrounding whitespace before
						// buildFailureMessage matches its phrases against it.
						String errMessage = AuthScripts.buildFailureMessage( connectionEntry, Strings.nullToEmpty(authReplyOutput.getText()).strip() );
						sink.appendOutput( new ShellOutput( errMessage, shellStatus  ));
						finishConnecting(sink, progressListener);
						this.runCommand( "exit" );
					}
				}
				else
				{
					ShellOutput authReplyOutput = runCommand( AuthScripts.authCommandFor( connectionEntry ) );
					final boolean isAuthenticated = isAuthenticated(authReplyOutput);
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


	@Override
	protected ShellOutput readResponse( String currentShellBoundary, Consumer consumer, BooleanSupplier interruption )
	{
		String line;
		StringBuilder result = new StringBuilder();
		final long ts1 = System.currentTimeMillis();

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
				// Only a boundary after a "> " prompt ends the read; a bare boundary line does not
				// end it here.
				if ( line.endsWith( "> " + currentShellBoundary ) ) {
					// boundary found
					break;
				}
				else if (line.startsWith( boundaryPrefix )) {
					throw new IllegalStateException( "Unexpected boundary: '" + line + "', expected '" + currentShellBoundary + "'" );
				}
				// The prompt is removed first, then continuation dots, and the line end readLine
				// stripped is added back; "test> ... 42" becomes "... 42" and then "42\n" when
				// "test" is accepted as a prompt.
				line = stripContinuationPrompts(stripPrompt(line)) + "\n";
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

		if ( consumer != null ) {
			consumer.accept(null);
		}
		final long ts2 = System.currentTimeMillis();
		final Duration d = Duration.ofMillis( ts2 - ts1 );
		return new ShellOutput( result.toString(), d, shellStatus);
	}

	/**
	 * A null output counts as not authenticated; otherwise the text goes through extractResult and
	 * parseDocument, and success needs an ok field holding a Number whose int value is 1, so ok:
	 * 1.0 passes while ok: 0 or the string "1" does not.
	 */
	private boolean isAuthenticated(ShellOutput output)
	{
		if(output != null)
		{
			DocumentRecord sessionResponse = parseDocument(extractResult(output.getText()));

			return sessionResponse != null && sessionResponse.getField("ok") != null && sessionResponse.getField("ok")
					.getValue() instanceof Number && ((Number) sessionResponse.getField("ok").getValue()).intValue() == 1;
		}

		return false;
	}


	/**
	 * Matches a line starting with three or more dots followed by whitespace; matches() needs the
	 * whole line, which the trailing .* covers.
	 */
	private static final Pattern CONTINUATION_PATTERN = Pattern.compile( "^(\\.{3,}\\s).*");

	/**
	 * Strips the shell prompt prefix from the line.
	 *
	 * @param line line from which the prompt is to be stripped
	 * @return line without prompt
	 */
	private String stripPrompt( String line )
	{
		int promptLength = promptPrefixLength( line );
		// A -1 from promptPrefixLength fails this test, so a line without a recognised prompt is
		// returned unchanged.
		if ( promptLength > 0 )
		{
			line = line.substring( promptLength );
		}
		return line;
	}

	/**
	 * Returns the length of the prompt prefix of the line (including the trailing "> "), or -1 if the line
	 * does not start with a recognised prompt. Without a replica set name the prompt is a database name;
	 * otherwise it starts with the replica set name and contains the member state.
	 */
	private int promptPrefixLength(String line)
	{
		if (!line.contains("> "))
		{
			return -1;
		}

		// The prompt is everything before the first "> ", and the returned length adds 2 for the
		// "> " itself; "test> x" yields 6 when "test" passes PromptUtils.validate.
		String prompt = line.substring(0, line.indexOf("> "));
		if (StringUtils.isBlank(connection.getConnectionEntry().getReplicaSetName()))
		{
			if (PromptUtils.validate(prompt).isEmpty())
			{
				return prompt.length() + 2;
			}
		}
		else
		{
			String repaSetName = connection.getConnectionEntry().getReplicaSetName();
			// Split on single spaces, the first token must equal the replica set name and the last
			// must pass PromptUtils.validate; the member state between them is then checked by
			// token count.
			boolean connectedToRs = prompt.split(" ").length > 0 && repaSetName.equals(prompt.split(" ")[0]) && PromptUtils.validate(prompt.split(" ")[prompt.split(" ").length -1 ]).isEmpty();
			//for 3 element prompt
			if(connectedToRs && prompt.split(" ").length == 3 && prompt.split(" ")[1].equals("[primary]"))
			{
				// Three tokens, as in "rs0 [primary] test", are accepted only for a primary.
				return prompt.length() + 2;
			}
			else if(connectedToRs && prompt.split(" ").length == 4 && prompt.split(" ")[1].equals(
					"[direct:") && (prompt.split(" ")[2].equals("primary]") || prompt.split(" ")[2].equals("secondary]"))){
				// Four tokens, as in "rs0 [direct: secondary] test", are accepted for a direct
				// connection to a primary or secondary; any other state leaves the prompt in the
				// line.
				return prompt.length() + 2;
			}
		}

		return -1;
	}

	/**
	 * Strip the continuation prompt, if any, from the line.
	 *
	 * @param line line from which continuation prompts are to be stripped
	 * @return line without continuation prompts
	 */
	private String stripContinuationPrompts(String line)
	{
		// Each pass removes one dot run and the space after it, so "... ... x" becomes "... x" and
		// then "x"; if nothing follows the space, as in "... ", the cut keeps the space, giving "
		// ", which no longer matches and ends the loop.
		while ( CONTINUATION_PATTERN.matcher(line).matches() )
		{
			int indexOfSpace = line.indexOf( " " );
			if (line.length() > indexOfSpace + 1)

			{
				indexOfSpace += 1;
			}
			line = line.substring( indexOfSpace );
		}
		return line;
	}
}
