/*
 * Turns a connection entry into command-line arguments for a tool executor: the host list
 * (possibly through SSH tunnels), authentication, and TLS or older SSL settings, plus helpers that
 * render arguments as strings. Host building returns a cleanup runnable next to the arguments, and
 * the caller must run it when the tunnels are no longer needed, as TunnelingExecutor does.
 * Arguments are made with makeOption or makeFlag, which throw OptionException for options the
 * executable lacks; a few optional flags catch that and only log it. TLS names are used for
 * ShellStatusFactory and for MongoShell at 4.2.0 or newer, and SSL names in every other case.
 */
package app.tool;

import com.google.common.base.Strings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.readpreference.ReadPreferenceResolver;
import t3.utils.ssh.SshTunnel;

public class ConnectionArgs {

    /**
     * Returns a pair of a shutdown runnable, which is a no-op when no tunnel is opened, and a list
     * holding the single host argument.
     */
    static Pair<Runnable, List<CommandArgument>> buildHostArgs(ToolExecutor executor, ConnectionEntry entry, boolean singleConnection) throws ToolException {
        List<CommandArgument> args = new ArrayList<>();

        // host args; building them may also create SSH tunnels
        List<ServerHost> urls = new ArrayList<>();

        switch (entry.getConnectionType()) {
            case STANDALONE:
                urls.add(entry.getStandaloneHost());
                break;
            case SHARDED_CLUSTER:
                urls = entry.getShardedClusterHosts();
                break;
            case DNS_SEEDLIST:
                // Seedlist hosts are resolved to concrete addresses here, so the tool receives
                // host and port pairs rather than the seedlist name.
                for (ServerAddress address : ReadPreferenceResolver.resolveSeedlistHosts(entry)) {
                    urls.add(new ServerHost(address.getHost(), address.getPort()));
                }
                break;
            default:
                urls = entry.getHosts();
                break;
        }

        // Narrowing happens before tunnelling, so only one tunnel is opened. On an empty host
        // list, get(0) throws.
        if (singleConnection) {
            urls = Collections.singletonList(urls.get(0));
        }

        // this may be set to the runnable that shuts down any created SSH tunnel
        Runnable shutdownHook = () -> {
        };

        if (entry.isSshEnabled()) {
            List<SshTunnel> tunnels = ReadPreferenceResolver.openSshTunnels(entry, urls);

            // An empty list means not even one tunnel could be opened; partial success is
            // accepted.
            if (tunnels.isEmpty()) {
                throw new ToolException("SSH tunnel could not be created to ANY server");
            }

            // Closing errors are only logged, so one failing tunnel does not stop the others from
            // closing.
            shutdownHook = () -> tunnels.forEach(t -> {
                try {
                    t.close();
                } catch (IOException ex) {
                    Logger.debug(ex);
                }
            });
            // Each host is replaced by localhost at its tunnel's local port, so the tool connects
            // through the tunnels and never to the original addresses.
            urls = tunnels.stream()
                    .map(t -> new ServerHost("localhost", t.getLocalPort()))
                    .collect(Collectors.toList());
        }

        String replicaSetPrefix = "";

        if (entry.getConnectionType().isReplicaSet()) {
            replicaSetPrefix = entry.getReplicaSetName();
        } else if (entry.getConnectionType().isDNSSeedlist()) {
            replicaSetPrefix = entry.getDnsSeedlistName();
        }

        // With replica set name rs0 and hosts rendered as h1 and h2, the value is rs0/h1,h2. With
        // an empty prefix, only h1,h2 is used.
        String hosts = (replicaSetPrefix.isEmpty() ? "" : replicaSetPrefix + "/") + String.join(",", urls.stream()
                .map(ServerHost::toHostString)
                .collect(Collectors.toList()));
        args.add(executor.makeOption(MongoOption.HOST, hosts));

        return new Pair<>(shutdownHook, args);
    }

    /**
     * Adds the authentication database only when it is non-empty. A user is added only when a
     * mechanism was chosen, and a password only when there is also a user and a stored password.
     */
    static List<CommandArgument> buildAuthArgs(ToolExecutor executor, ConnectionEntry connection) {
        List<CommandArgument> args = new ArrayList<>();
        String authDatabase = connection.getAuthenticationDatabase();

        if (!authDatabase.isEmpty()) {
            args.add(executor.makeOption(MongoOption.AUTHENTICATION_DATABASE, authDatabase));
        }

        String mechanism;

        switch (connection.getAuthenticationMethod()) {
            case SHA1:
                mechanism = MongoCredential.SCRAM_SHA_1_MECHANISM;
                break;
            case SHA256:
                mechanism = MongoCredential.SCRAM_SHA_256_MECHANISM;
                break;
            case KERBEROS:
                mechanism = MongoCredential.GSSAPI_MECHANISM;
                break;
            case X509:
                mechanism = MongoCredential.MONGODB_X509_MECHANISM;
                break;
            case LDAP:
                mechanism = MongoCredential.PLAIN_MECHANISM;
                break;
            // Any other authentication method yields no mechanism, so no mechanism, user or
            // password argument is emitted at all.
            default:
                mechanism = "";
                break;
        }

        if (!mechanism.isEmpty()) {
            String user = connection.getUsername();
            args.add(executor.makeOption(MongoOption.AUTHENTICATION_MECHANISM, mechanism));

            if (!user.isEmpty()) {
                args.add(executor.makeOption(MongoOption.USERNAME, user));

                if (connection.hasPassword()) {
                    String pass = connection.getPassword().getPlainText();
                    args.add(executor.makeOption(MongoOption.PASSWORD, pass));
                }
            }
        }

        return args;
    }

    static List<CommandArgument> buildSecurityArgs(ToolExecutor executor, ConnectionEntry connection) {
        List<CommandArgument> args = new ArrayList<>();

        if (connection.isSslEnabled()) {
            // The tool type and version decide the flag family. A MongoShell below 4.2.0, and
            // every other executor type, gets the SSL-named flags.
            if (executor instanceof ShellStatusFactory || (executor instanceof MongoShell && executor.isAtLeast(4, 2, 0))) {
                args.addAll(buildTlsArgs(executor, connection));
            } else {
                args.addAll(buildSslArgs(executor, connection));
            }
        }

        return args;
    }

    private static List<CommandArgument> buildTlsArgs(ToolExecutor executor, ConnectionEntry connection) {
        List<CommandArgument> args = new ArrayList<>();
        // The base TLS flag is not guarded, so an executable without it makes the whole builder
        // throw OptionException.
        args.add(executor.makeFlag(MongoOption.TLS));

        switch (connection.getCertificateAuthorityMode()) {
            case FROM_FILE:
                args.add(executor.makeOption(MongoOption.TLS_CA_FILE, connection.getCaFile()));
                break;
            // If exporting the OS certificate fails, the error is logged and no CA file is passed,
            // while the remaining TLS arguments are still built.
            case FROM_OS:
                try {
                    String path = connection.exportOsCertificate();
                    Logger.debug("Using certificate extracted from OS store: {0}", path);
                    args.add(executor.makeOption(MongoOption.TLS_CA_FILE, path));
                } catch (IOException e) {
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
                break;
            // Accept-any and any unlisted mode allow invalid certificates. An executable lacking
            // the flag only produces a warning.
            case ACCEPT_ANY:
            default:
                try {
                    args.add(executor.makeFlag(MongoOption.TLS_ALLOW_INVALID_CERTIFICATES));
                } catch (OptionException ex) {
                    Logger.warn(ex);
                }
                break;

        }

        if (connection.isAllowInvalidHostnames()) {
            try {
                args.add(executor.makeFlag(MongoOption.TLS_ALLOW_INVALID_HOSTNAMES));
            } catch (OptionException ex) {
                Logger.warn(ex);
            }
        }

        String clientCertificate = connection.getClientCertificateFile();

        // The client certificate password is emitted only together with a non-empty certificate
        // file.
        if (!Strings.isNullOrEmpty(clientCertificate)) {
            args.add(executor.makeOption(MongoOption.TLS_CERTIFICATE_KEY_FILE, clientCertificate));

            if (connection.hasClientCertificatePassword()) {
                args.add(executor.makeOption(MongoOption.TLS_CERTIFICATE_KEY_FILE_PASSWORD, connection.getClientCertificatePassword().getPlainText()));
            }
        }

        return args;
    }

    private static List<CommandArgument> buildSslArgs(ToolExecutor executor, ConnectionEntry connection) {
        List<CommandArgument> args = new ArrayList<>();
        args.add(executor.makeFlag(MongoOption.SSL));

        switch (connection.getCertificateAuthorityMode()) {
            case FROM_FILE:
                args.add(executor.makeOption(MongoOption.SSL_CA_FILE, connection.getCaFile()));
                break;
            case FROM_OS:
                try {
                    String path = connection.exportOsCertificate();
                    Logger.debug("Using certificate extracted from OS store: {0}", path);
                    args.add(executor.makeOption(MongoOption.SSL_CA_FILE, path));
                } catch (IOException e) {
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
                break;
            case ACCEPT_ANY:
            default:
                // Dump and restore tools on a DNS seedlist connection get no invalid-certificate
                // flag at all in accept-any mode.
                if (executor instanceof DumpTool && connection.getConnectionType().isDNSSeedlist()) {
                    break;
                }

                if (executor instanceof RestoreTool && connection.getConnectionType().isDNSSeedlist()) {
                    break;
                }

                // If the SSL invalid-certificate flag is unsupported, the TLS insecure flag is
                // tried instead. If both fail, both exceptions are logged and neither flag is
                // added.
                try {
                    args.add(executor.makeFlag(MongoOption.SSL_ALLOW_INVALID_CERTIFICATES));
                } catch (OptionException firstEx) {
                    // fall back to the newer insecure TLS flag
                    try {
                        CommandArgument tlsInsecure = executor.makeFlag(MongoOption.TLS_INSECURE);
                        args.add(tlsInsecure);
                        Logger.info(String.format("Using %s option to execute %s", MongoOption.TLS_INSECURE.getFlag(), executor.getClass().getSimpleName().toLowerCase()));
                    } catch (OptionException secondEx) {
                        Logger.warn(firstEx);
                        Logger.warn(secondEx);
                    }
                }
                break;

        }

        if (connection.isAllowInvalidHostnames()) {
            try {
                args.add(executor.makeFlag(MongoOption.SSL_ALLOW_INVALID_HOSTNAMES));
            } catch (OptionException firstEx) {
                try {
                    CommandArgument tlsInsecure = executor.makeFlag(MongoOption.TLS_INSECURE);
                    // The certificate fallback above may already have added the insecure flag, so
                    // this check keeps it from appearing twice.
                    boolean containsTlsInsecure = args.stream()
                            .map(CommandArgument::getName)
                            .anyMatch(MongoOption.TLS_INSECURE.getFlag()::equals);

                    if (!containsTlsInsecure) {
                        args.add(tlsInsecure);
                        Logger.info(String.format("Using %s option to execute %s", MongoOption.TLS_INSECURE.getFlag(), executor.getClass().getSimpleName().toLowerCase()));
                    }
                } catch (OptionException secondEx) {
                    Logger.warn(firstEx);
                    Logger.warn(secondEx);
                }
            }
        }

        String clientPemFile = connection.getClientCertificateFile();

        if (!Strings.isNullOrEmpty(clientPemFile)) {
            args.add(executor.makeOption(MongoOption.SSL_PEM_KEY_FILE, clientPemFile));

            if (connection.hasClientCertificatePassword()) {
                args.add(executor.makeOption(MongoOption.SSL_PEM_KEY_PASSWORD, connection.getClientCertificatePassword().getPlainText()));
            }
        }

        return args;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. Example: name --x with value a"b\c gives --x="a\"b\\c".
     */
    static String formatArg(CommandArgument arg) {
        if (arg.hasValue()) {
            return arg.getName() + "=\"" + arg.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + "\"";
        } else {
            return arg.getName();
        }
    }

    /**
     * Name and value become separate elements: --host with value h gives ["--host", "h"], and a
     * flag adds only its name. The capacity of twice the argument count covers the case where
     * every argument has a value.
     */
    static List<String> toArgStrings(List<CommandArgument> args) {
        List<String> rawArgs = new ArrayList<>(args.size() * 2);

        args.forEach(arg -> {
            rawArgs.add(arg.getName());

            if (arg.hasValue()) {
                rawArgs.add(arg.getValue());
            }
        });

        return rawArgs;
    }

}
