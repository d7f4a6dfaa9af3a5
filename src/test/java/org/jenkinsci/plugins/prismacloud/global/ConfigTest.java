/*
 * Checks the global Config's connection test against the console that TestBuild.configure sets up,
 * and which proxy each proxy type picks. A local server counts the requests that reach it as a
 * proxy. Jenkins' proxy sits on one shared instance, so every test clears it afterwards.
 */
package org.jenkinsci.plugins.prismacloud.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import hudson.ProxyConfiguration;
import hudson.util.FormValidation;

import java.util.concurrent.atomic.AtomicInteger;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.prismacloud.TestBuild;
import org.junit.After;
import org.junit.Test;

public class ConfigTest {
    @After
    public void noJenkinsProxy() {
        // Jenkins.getInstance() is one static instance for the whole JVM, so a proxy left here
        // would send later tests to a proxy server that is already stopped.
        Jenkins.getInstance().proxy = null;
    }

    @Test
    public void connectionTestAnswersVersionOrRefusal() throws Exception {
        Config config = TestBuild.configure(TestBuild.PASSWORD);

        FormValidation ok = config.doTestConnection(config.getAddress(), "admin", TestBuild.PASSWORD);
        assertEquals(FormValidation.Kind.OK, ok.kind);
        // The message is passed first so that a failed check prints what came back.
        assertTrue(ok.getMessage(), ok.getMessage().contains("30.01"));

        FormValidation refused = config.doTestConnection(config.getAddress(), "admin", "wrong");
        assertEquals(FormValidation.Kind.ERROR, refused.kind);
        assertTrue(refused.getMessage(), refused.getMessage().contains("Unauthorized"));
    }

    @Test
    public void proxyTypeChoosesTheProxy() throws Exception {
        Config config = TestBuild.configure(TestBuild.PASSWORD);
        // The count only grows during the test, so each check below reads a running total.
        AtomicInteger requests = new AtomicInteger();
        HttpServer proxy = TestBuild.startProxy(requests);
        try {
            int port = proxy.getAddress().getPort();
            // Jenkins' proxy and the plugin's proxy both point at the counting server, so any
            // proxied call shows up in the count.
            Jenkins.getInstance().proxy = new ProxyConfiguration("localhost", port, null, null);
            config.setProxyAddress("localhost");
            config.setProxyPort(port);
            config.setProxyProtocolType("http");

            // "ignore": straight to the console, even with a Jenkins proxy
            assertEquals(FormValidation.Kind.OK, config.doTestConnection(config.getAddress(), "admin", TestBuild.PASSWORD).kind);
            assertEquals(0, requests.get());

            // "plugin": the plugin's own proxy, for the connection test and the version
            config.setProxyType("plugin");
            assertEquals(FormValidation.Kind.OK, config.doTestConnection(config.getAddress(), "admin", TestBuild.PASSWORD).kind);
            // Each proxied connection test makes two requests: 0 before this step, 2 after it.
            assertEquals(2, requests.get());

            // anything else: Jenkins' proxy
            config.setProxyType("jenkins");
            assertEquals(FormValidation.Kind.OK, config.doTestConnection(config.getAddress(), "admin", TestBuild.PASSWORD).kind);
            // Running total: 2 from the plugin step plus 2 more through Jenkins' proxy.
            assertEquals(4, requests.get());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server holding its
            // port.
            proxy.stop(0);
        }
    }
}
