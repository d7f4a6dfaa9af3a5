/*
 * Runs build steps the way Jenkins would for a freestyle job and captures their console output in
 * memory for assertions. It also sets up what the tests share: global settings pointing at one
 * console instance made on first use, and a counting HTTP proxy. Pass the previous build to share
 * its workspace. Call configure before perform so the steps find an address.
 */
package org.jenkinsci.plugins.prismacloud;

import com.sun.net.httpserver.HttpServer;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.FreeStyleBuild;
import hudson.model.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import jenkins.model.Jenkins;
import jenkins.tasks.SimpleBuildStep;

import org.jenkinsci.plugins.prismacloud.global.Config;

import stubs.console.Console;

/**
 * One build of a freestyle job as Jenkins runs it, with the console stand-in that the tests share.
 */
public class TestBuild {
    /**
     * The console is created with this password. Calling configure with anything else makes login
     * fail.
     */
    public static final String PASSWORD = "secret";
    /**
     * Static: created by the first configure call and reused by every later call in the same JVM.
     */
    private static Console console;

    public final FreeStyleBuild run;
    public final FilePath workspace;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final PrintStream logger = new PrintStream(log, true);
    /**
     * Steps, launcher and tests all write through this listener into log.
     */
    public final TaskListener listener = () -> logger;

    /** The next build of the job, in the previous build's workspace; the first build gets a new one. */
    public TestBuild(TestBuild previous) throws IOException {
        // The new run is linked to the previous run, or to none for the first build.
        run = new FreeStyleBuild(previous == null ? null : previous.run);
        // Reusing the workspace lets a later build find results files that an earlier one wrote.
        workspace = previous == null ? new FilePath(Files.createTempDirectory("workspace").toFile()) : previous.workspace;
    }

    public void perform(SimpleBuildStep step) throws IOException, InterruptedException {
        // A new LocalLauncher on every call, so tests that need a different launcher call the
        // step's perform themselves.
        step.perform(run, workspace, new Launcher.LocalLauncher(listener), listener);
    }

    public String log() {
        return log.toString();
    }

    /** Points the global settings at the console stand-in, with no proxy. */
    public static Config configure(String password) throws IOException {
        if (console == null) {
            console = new Console(0, "admin", PASSWORD, "30.01");
        }
        Config config = (Config) Jenkins.getInstance().getDescriptor(Config.class);
        config.setAddress("http://localhost:" + console.getPort());
        config.setUsername("admin");
        config.setPassword(password);
        // Every call resets the proxy type to "ignore", which undoes a proxy test's settings.
        config.setProxyType("ignore");
        return config;
    }

    /** A plain HTTP proxy on this machine that forwards each request and counts it. */
    public static HttpServer startProxy(AtomicInteger requests) throws IOException {
        // Bound to loopback on port 0, so the system picks a free port. Callers read it back
        // through getAddress().
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            requests.incrementAndGet();
            // In proxy form the request URI is absolute, so it can be opened directly. NO_PROXY
            // keeps the forwarded call from going through a proxy again.
            HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod(exchange.getRequestMethod());
            // Only the Authorization header is forwarded. All other request headers are dropped.
            connection.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The body is written only when one exists, because setDoOutput would otherwise turn a
            // GET into a POST.
            if (body.length > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up carry their body on the error stream, which may be null. A null
            // or empty answer sends -1, meaning no response body.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        proxy.start();
        return proxy;
    }
}
