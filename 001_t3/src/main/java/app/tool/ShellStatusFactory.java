package app.tool;

import t3.status.ShellStatusProvider;

/**
 * The status provider of a "mongosh" session. An executor that is one gets the TLS arguments
 * whatever its version.
 */
public interface ShellStatusFactory extends ShellStatusProvider {
}
