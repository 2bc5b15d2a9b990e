/*
 * Builds the JavaScript statement a mongo shell runs to authenticate a ConnectionEntry, and turns
 * a failed authentication reply into a message for the user. authCommandFor picks a builder from
 * the entry's authentication method, and each builder passes the username, password and service
 * name through Escapers.JS_STRING before placing them inside double-quoted literals. The shell
 * classes send the returned statement with runCommand and, on failure, hand the reply text to
 * buildFailureMessage.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionEntry;
import t3.utils.text.Escapers;

class AuthScripts
{
	public static String authCommandFor( ConnectionEntry connectionEntry )
	{
		// SHA1, SHA256, NONE and any unlisted method all produce the plain db.auth(user, password)
		// call; only LDAP, KERBEROS and X509 authenticate on the $external database with a named
		// mechanism.
		switch ( connectionEntry.getAuthenticationMethod() )
		{
			case SHA1:
			case SHA256:
				return buildPasswordAuth( connectionEntry );
			case LDAP:
				return buildLdapAuth( connectionEntry );
			case KERBEROS:
				return buildKerberosAuth( connectionEntry );
			case X509:
				return buildX509Auth( connectionEntry );

			case NONE:
			default:
				return buildPasswordAuth( connectionEntry );
		}
	}

	private static String buildPasswordAuth( ConnectionEntry connectionEntry )
	{
		String escapedUsername = Escapers.JS_STRING.escape(connectionEntry.getUsername());
		String escapedPassword = Escapers.JS_STRING.escape(connectionEntry.getPassword().getPlainText());
		return String.format( "db.auth(\"%s\", \"%s\");", escapedUsername, escapedPassword );
	}

	private static String buildLdapAuth( ConnectionEntry connectionEntry )
	{
		String escapedUsername = Escapers.JS_STRING.escape(connectionEntry.getUsername());
		String escapedPassword = Escapers.JS_STRING.escape(connectionEntry.getPassword().getPlainText());
		// PLAIN with digestPassword false sends the password as entered rather than a client-side
		// digest.
		return String.format(
				"db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\", digestPassword: false});",
				escapedUsername, escapedPassword );
	}

	private static String buildKerberosAuth( ConnectionEntry connectionEntry )
	{
		final List elements = new ArrayList( 4 );
		elements.add( "mechanism: \"GSSAPI\"" );
		elements.add( String.format( "user: \"%s\"", Escapers.JS_STRING.escape(connectionEntry.getUsername()) ) );
		// useChars hands the password characters to the callback, and pwd is added only for a
		// non-null, non-empty password, so with none the result is
		// db.getSiblingDB("$external").auth({mechanism: "GSSAPI", user: "user1", serviceName:
		// "mongodb"}).
		connectionEntry.getPassword().useChars( (Consumer<char[]>) p -> {
			if ( p != null && p.length > 0 )
			{
				elements.add( String.format( "pwd: \"%s\"", Escapers.JS_STRING.escape(new String(p))) );
			}
		} );
		elements.add( String.format( "serviceName: \"%s\"", Escapers.JS_STRING.escape(connectionEntry.getServiceName()) ) );

		return String
				.format( "db.getSiblingDB(\"$external\").auth({%s})", String.join( ", ", elements ) );
	}

	private static String buildX509Auth( ConnectionEntry connectionEntry )
	{
		// With an empty username the user field is left out rather than sent as an empty string.
		if ( connectionEntry.getUsername().isEmpty() )
		{
			return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
		}
		else
		{
			String escapedUsername = Escapers.JS_STRING.escape(connectionEntry.getUsername());

			return String.format(
					"db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
							escapedUsername );
		}
	}

	public static String buildFailureMessage( ConnectionEntry connectionEntry, String serverMessage )
	{
		final StringBuilder sb = new StringBuilder( "Authentication Failed.\n\n" );
		boolean mongoLdapKerberosHint = false;
		boolean mongoKerberosHint = false;
		// KERBEROS has no break and falls through into LDAP, so it sets both flags; LDAP sets only
		// the shared one and other methods set neither.
		switch ( connectionEntry.getAuthenticationMethod() )
		{
			case KERBEROS:
				mongoKerberosHint = true;
			case LDAP:
				mongoLdapKerberosHint = true;
		}
		// This hint is checked first: any of these four server phrases replaces the server text
		// with advice to switch to the enterprise shell.
		if ( mongoLdapKerberosHint && (

				serverMessage.contains( "Missing expected field \"mechanism\"" )
				|| serverMessage.contains( "Unsupported mechanism" ) || serverMessage.contains( "mechanism GSSAPI is not supported" )
						|| serverMessage.contains( "mechanism support not" ) )  )

		{
			sb.append(
					"KERBEROS and LDAP authentication methods are not supported by the currently configured mongo shell.\n\n" )
					.append( "Please configure Datavane to use the Enterprise shell:\n\n" )
					.append( "You can download it at:\n" )
					.append( "https://www.mongodb.com/download-center/enterprise" );
		}
		else if ( !connectionEntry.hasPassword() && serverMessage.contains( "Missing expected field \"pwd\"" ) )
		{
			// This pairs with buildKerberosAuth, which leaves out pwd when the password is empty.
			sb.append( "Password is explicitly required for an IntelliShell connection with the given authentication method  and configuration." );
		}
		else if ( mongoKerberosHint )
		{
			// Other Kerberos failures keep the server text and add the configured user beside the
			// local user.name property; if that property is unset, String.format prints "null".
			sb.append(
					String.format( "%s%n%n" + "You are attempting to authenticate as '%s' but are logged in as '%s'.%n"
									+ "This mode is not supported in some configurations.%n%n"
									+ "You may need to explicitly obtain the Kerberos ticket for '%s'.%n"
									+ "Kerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.",
							serverMessage, connectionEntry.getUsername(), System.getProperty( "user.name", null ), connectionEntry.getUsername() ) );
		}
		else
		{
			sb.append( serverMessage );
		}

		return sb.toString();
	}
}
