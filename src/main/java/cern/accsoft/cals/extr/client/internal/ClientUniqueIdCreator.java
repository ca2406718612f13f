/*
 * Builds a text identifier for the running client process out of the operating-system user, the
 * local host name and the process id.
 */
package cern.accsoft.cals.extr.client.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class ClientUniqueIdCreator {

    private ClientUniqueIdCreator() {
    }

    /** user@host:pid of this client process. */
    static String createId() throws UnknownHostException {
        // Throws UnknownHostException when the local host name cannot be resolved; if the
        // user.name property is absent, the identifier starts with the text null.
        return System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName() + ":"
                + ProcessHandle.current().pid();
    }
}
