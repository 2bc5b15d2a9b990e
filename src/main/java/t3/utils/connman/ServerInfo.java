/*
 * Wraps a driver ServerDescription to give a server's address and a coarse role: primary,
 * secondary, or anything else.
 */
package t3.utils.connman;

import com.mongodb.ServerAddress;
import com.mongodb.connection.ServerDescription;

/**
 * One server of a connection's cluster, as the driver last saw it.
 */
public class ServerInfo {

    public enum State {
        PRIMARY, SECONDARY, OTHER;

        public boolean isPrimary() {
            return this == PRIMARY;
        }
    }

    private final ServerDescription description;

    public ServerInfo(ServerDescription description) {
        this.description = description;
    }

    public ServerAddress getAddress() {
        return description.getAddress();
    }

    public State getState() {
        // Primary is checked first; any server that is neither primary nor secondary, such as an
        // arbiter or an unreachable one, maps to OTHER.
        return description.isPrimary() ? State.PRIMARY : description.isSecondary() ? State.SECONDARY : State.OTHER;
    }

}
