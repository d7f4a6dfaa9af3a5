/*
 * Carries the three TLS paths from ImageBuilder into the image scanner's options as one value. It
 * is never changed after construction, and unset paths stay null.
 */
package org.jenkinsci.plugins.prismacloud.shared;

/**
 * The TLS files for a Docker daemon that listens over TCP: CA, client certificate and client key.
 */
public class TLSConfig {
    private String ca;
    private String cert;
    private String key;

    public TLSConfig(String ca, String cert, String key) {
        this.ca = ca;
        this.cert = cert;
        this.key = key;
    }

    public String getCa() {
        return ca;
    }

    public String getCert() {
        return cert;
    }

    public String getKey() {
        return key;
    }
}
