// Stand-in for Jenkins core's hudson.ProxyConfiguration: Jenkins' own HTTP proxy settings.
package hudson;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyConfiguration {
    public final String name;
    public final int port;
    private final String userName;
    private final String password;

    public ProxyConfiguration(String name, int port, String userName, String password) {
        this.name = name;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /** This stand-in has no list of excluded hosts: every host goes through a named proxy. */
    public Proxy createProxy(String host) {
        if (name == null || name.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(name, port));
    }
}
