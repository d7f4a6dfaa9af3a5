/*
 * Bundles a Jenkins ProxyConfiguration with a CA certificate and a protocol into one value for the
 * code that connects to the console. The fields are set once in the constructor and are only read
 * afterwards.
 */
package org.jenkinsci.plugins.prismacloud.global;

import hudson.ProxyConfiguration;

/**
 * A proxy to reach the console through, with the CA certificate that the proxy's TLS is checked
 * against and the proxy's protocol; empty strings where none is set.
 */
public class ProxyConfig {
    private ProxyConfiguration proxyConfiguration;
    private String caCert;
    private String protocol;

    public ProxyConfig(ProxyConfiguration proxyConfiguration, String caCert, String protocol) {
        this.proxyConfiguration = proxyConfiguration;
        this.caCert = caCert;
        this.protocol = protocol;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    public String getCaCert() {
        return caCert;
    }

    public String getProtocol() {
        return protocol;
    }
}
