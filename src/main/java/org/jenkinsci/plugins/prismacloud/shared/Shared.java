/*
 * Static helpers for the console client and the scanner: Basic authentication values, an HTTPS
 * client configured from the Jenkins proxy settings, and severity ranking. Ten severity names map
 * onto four levels, 0 to 3, with several aliases per level. isThresholdExceeded compares a
 * vulnerability's level with the level of a threshold name.
 */
package org.jenkinsci.plugins.prismacloud.shared;

import com.google.common.base.Strings;

import hudson.ProxyConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;
import org.jenkinsci.plugins.prismacloud.global.ProxyConfig;

public class Shared {

    static void setAuthorizationHeaders(HttpRequestBase httpRequest, String username, String password) {
        httpRequest.setHeader(new BasicHeader("Authorization", "Basic " + basicAuth(username, password)));
    }

    /**
     * When a CA certificate is configured, the trust store holds only that one X.509 certificate,
     * so servers signed by other CAs are not trusted. Without one, the null keystore makes
     * loadTrustMaterial fall back to the JVM default trust store. Hostnames are still checked with
     * the default verifier.
     */
    static CloseableHttpClient createHttpsClient(ProxyConfig proxyConfig) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException, IOException, CertificateException {
        SSLContextBuilder builder = new SSLContextBuilder();
        KeyStore keystore = null;
        if (proxyConfig != null && !Strings.isNullOrEmpty(proxyConfig.getCaCert())) {
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty in-memory keystore, which must happen before any
            // entry is set.
            keystore.load(null);
            keystore.setCertificateEntry("proxyCert",
                    CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(proxyConfig.getCaCert().getBytes())));
        }
        builder.loadTrustMaterial(keystore, null);
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                builder.build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());

        HttpClientBuilder clientbuilder = HttpClients.custom();
        // A proxy is used only when it has a non-empty host and a non-zero port; an empty protocol
        // passes a null scheme, which HttpHost treats as http.
        if (proxyConfig != null) {
            ProxyConfiguration proxyConfiguration = proxyConfig.getProxyConfiguration();
            if (proxyConfiguration != null && proxyConfiguration.name != null &&
                    !proxyConfiguration.name.isEmpty() && proxyConfiguration.port != 0) {
                clientbuilder.setProxy(new HttpHost(proxyConfiguration.name, proxyConfiguration.port,
                        Strings.isNullOrEmpty(proxyConfig.getProtocol()) ? null : proxyConfig.getProtocol()));

                // Proxy credentials are registered only when both the user name and the password
                // are non-empty, and they are scoped to the proxy host and port.
                if (proxyConfiguration.getUserName() != null && !proxyConfiguration.getUserName().isEmpty() &&
                        proxyConfiguration.getPassword() != null && !proxyConfiguration.getPassword().isEmpty()) {
                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    credentialsProvider.setCredentials(
                            new AuthScope(proxyConfiguration.name, proxyConfiguration.port),
                            new UsernamePasswordCredentials(proxyConfiguration.getUserName(), proxyConfiguration.getPassword()));

                    clientbuilder.setDefaultCredentialsProvider(credentialsProvider);
                }
            }
        }
        return clientbuilder.setSSLSocketFactory(sslsf).build();
    }

    /**
     * Base64 of "username:password" in the platform default charset; e.g. "u" and "p" give "dTpw".
     */
    public static String basicAuth(String username, String password) {
        String auth = username + ":" + password;
        return Base64.encodeBase64String(auth.getBytes());
    }

    /**
     * All keys are lower-case, so lookups that skip lowercasing match only lower-case input.
     */
    private static final Map<String, Integer> severityMap = new HashMap<>();
    static {
        severityMap.put("unimportant", 0);
        severityMap.put("unassigned", 0);
        severityMap.put("negligible", 0);
        severityMap.put("not yet assigned", 0);

        severityMap.put("low", 1);

        severityMap.put("medium", 2);
        severityMap.put("moderate", 2);

        severityMap.put("critical", 3);
        severityMap.put("important", 3);
        severityMap.put("high", 3);
    }

    /**
     * The input is lowercased first, so "HIGH" gives 3; the lookup result is unboxed to int, so a
     * name with no entry throws NullPointerException rather than returning a default.
     */
    public static int getSeverityByString(String severity) {
        return severityMap.get(severity.toLowerCase());
    }

    /**
     * Neither argument is lowercased, so only lower-case names match. A threshold that is unknown
     * or at level 0 counts every vulnerability as exceeding it. Otherwise a vulnerability with an
     * unmapped severity never exceeds, and a mapped one exceeds when its level is at or above the
     * threshold; e.g. threshold "medium" (2) with "high" (3) is true, and with "low" (1) is false.
     */
    public static boolean isThresholdExceeded(Vulnerability vulnerability, String severity) {
        Integer threshold =  severityMap.get(severity);
        if (threshold == null || threshold ==0) {
            return true;
        }
        Integer mappedSeverity = severityMap.get(vulnerability.getSeverity());
        if (mappedSeverity == null) {
            return false;
        }
        return mappedSeverity >= threshold;
    }
}
