/*
 * Runs both scan steps against findings written to a file before the tests and checks the console
 * log, the results file, or the thrown AbortException. Each test configures the global settings,
 * then runs a step in a new build. The cases cover scans under their thresholds, findings over
 * them, a refused login, a scanner that prints nothing, and a scan sent through the configured
 * proxy, which must keep the proxy credentials out of the log.
 */
package org.jenkinsci.plugins.prismacloud.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import hudson.AbortException;
import hudson.Launcher;
import hudson.Proc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.jenkinsci.plugins.prismacloud.TestBuild;
import org.jenkinsci.plugins.prismacloud.global.Config;
import org.junit.BeforeClass;
import org.junit.Test;

public class BuilderTest {
    @BeforeClass
    public static void findings() throws Exception {
        // Keyed by image name or function path, each entry with its thresholds and findings. For
        // example, app:vulnerable has one critical vulnerability against a threshold of high, so
        // it fails, while app:1's medium and low findings stay under high. Single quotes keep the
        // literal readable.
        String findings = "{"
                + "'app:1': {'vulnerabilityThreshold': 'high', 'complianceThreshold': 'high',"
                + "  'vulnerabilities': [{'id': 'CVE-1', 'severity': 'medium', 'packageName': 'zlib', 'packageVersion': '1.2'}],"
                + "  'complianceIssues': [{'id': '41', 'severity': 'low'}]},"
                + "'app:vulnerable': {'vulnerabilityThreshold': 'high', 'complianceThreshold': 'high',"
                + "  'vulnerabilities': [{'id': 'CVE-2', 'severity': 'critical'}], 'complianceIssues': []},"
                + "'app:noncompliant': {'vulnerabilityThreshold': 'critical', 'complianceThreshold': 'medium',"
                + "  'vulnerabilities': [{'id': 'CVE-1', 'severity': 'medium'}], 'complianceIssues': [{'id': '41', 'severity': 'medium'}]},"
                + "'functions/f.zip': {'vulnerabilityThreshold': 'high', 'complianceThreshold': 'high',"
                + "  'vulnerabilities': [{'id': 'CVE-3', 'severity': 'low'}], 'complianceIssues': []}}";
        // The environment variable must be set for the test run; without it, new File(null) throws
        // a NullPointerException.
        Files.write(new File(System.getenv("TWISTCLI_FINDINGS")).toPath(), findings.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private static ImageBuilder image(String name) {
        // Only the image name is set. Every other option takes the step's defaults, with a timeout
        // of 10.
        return new ImageBuilder(name, null, null, null, null, false, false, null, null, null, null, 10, false);
    }

    private static JsonObject resultsFile(TestBuild build) throws Exception {
        // Reads the default results file from the build's workspace and returns its first result.
        String json = new String(Files.readAllBytes(new File(build.workspace.getRemote(), "scan-results.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
    }

    @Test
    public void imageScanUnderThresholdPasses() throws Exception {
        TestBuild.configure(TestBuild.PASSWORD);
        TestBuild build = new TestBuild(null);
        build.perform(image("app:1"));

        // With ignoreImageBuildTime false, the command carries --min-scan-time set to the build's
        // start time in milliseconds, after the default socket address.
        assertTrue(build.log(), build.log().contains(" images scan --docker-address unix:///var/run/docker.sock --min-scan-time "
                + build.run.getStartTimeInMillis() + " --ci --publish --details --address http://localhost:"));
        // The image name comes last on the command line, after the results file option.
        assertTrue(build.log(), build.log().contains(" --ci-results-file scan-results.json app:1\n"));
        JsonObject entity = resultsFile(build).getAsJsonObject("entityInfo");
        assertEquals("ciImage", entity.get("scanType").getAsString());
        assertEquals("CVE-1", entity.getAsJsonArray("vulnerabilities").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, entity.getAsJsonArray("complianceIssues").size());
    }

    @Test
    public void functionScanUnderThresholdPasses() throws Exception {
        TestBuild.configure(TestBuild.PASSWORD);
        TestBuild build = new TestBuild(null);
        build.perform(new FunctionBuilder("functions/f.zip", "handler", null, null, "team", 10, false));

        // The function name from the constructor appears as --function.
        assertTrue(build.log(), build.log().contains(" serverless scan --function handler --ci --publish --details --address http://localhost:"));
        // The project "team" is passed as --project, just before the function path.
        assertTrue(build.log(), build.log().contains(" --ci-results-file scan-results.json --project team functions/f.zip\n"));
        assertEquals("ciServerless", resultsFile(build).getAsJsonObject("entityInfo").get("scanType").getAsString());
    }

    @Test
    public void findingOverItsThresholdFailsTheBuild() throws Exception {
        TestBuild.configure(TestBuild.PASSWORD);
        TestBuild vulnerable = new TestBuild(null);
        // Critical is over the threshold high, so the step throws.
        assertThrows(AbortException.class, () -> vulnerable.perform(image("app:vulnerable")));
        // The message gives both counts: one vulnerability over high and zero compliance issues.
        assertTrue(vulnerable.log(), vulnerable.log().contains("app:vulnerable: 1 vulnerabilities pass the threshold high, 0 compliance"));

        // the compliance issue is measured against the compliance threshold, not the vulnerability one
        TestBuild noncompliant = new TestBuild(null);
        // The compliance issue is medium and so is its threshold, yet it counts as passing. A
        // finding at the threshold fails the build too.
        assertThrows(AbortException.class, () -> noncompliant.perform(image("app:noncompliant")));
        assertTrue(noncompliant.log(), noncompliant.log().contains("0 vulnerabilities pass the threshold critical, 1 compliance issues pass the threshold medium"));
    }

    @Test
    public void refusedScanFailsTheBuildWithTheReason() throws Exception {
        // With the wrong password the console answers 401. The log must show the reason and the
        // scanner's exit status of 1.
        TestBuild.configure("wrong");
        TestBuild build = new TestBuild(null);
        assertThrows(AbortException.class, () -> build.perform(image("app:1")));
        assertTrue(build.log(), build.log().contains("Failed to authenticate with the console at http://localhost:"));
        assertTrue(build.log(), build.log().contains("401 Unauthorized"));
        assertTrue(build.log(), build.log().contains("Scanner failed to run properly. Status: 1"));
    }

    @Test
    public void scannerThatPrintsNoDataFailsTheBuild() throws Exception {
        TestBuild.configure(TestBuild.PASSWORD);
        TestBuild build = new TestBuild(null);
        // in place of the scanner, a program that exits 0 and prints nothing
        Launcher silent = new Launcher.LocalLauncher(build.listener) {
            // The inner launch() starts a new ProcStarter on this launcher, so the step's own
            // arguments, output stream and working directory are all dropped.
            @Override
            public Proc launch(ProcStarter starter) throws IOException {
                return super.launch(launch().cmds(Collections.singletonList("true")));
            }
        };
        // The step's perform is called directly, because TestBuild.perform always makes its own
        // LocalLauncher.
        assertThrows(AbortException.class, () -> image("app:1").perform(build.run, build.workspace, silent, build.listener));
        // Zero items found still aborts, so an empty scan never passes.
        assertTrue(build.log(), build.log().contains("Found 0 relevant items"));
    }

    @Test
    public void scanGoesThroughThePluginProxy() throws Exception {
        Config config = TestBuild.configure(TestBuild.PASSWORD);
        AtomicInteger requests = new AtomicInteger();
        HttpServer proxy = TestBuild.startProxy(requests);
        try {
            // These are set after configure, which resets the type to "ignore". Each setter saves,
            // so the values stay until the finally block.
            config.setProxyType("plugin");
            config.setProxyAddress("localhost");
            config.setProxyPort(proxy.getAddress().getPort());
            config.setProxyProtocolType("http");
            config.setProxyUsername("proxyuser");
            config.setProxyPassword("proxysecret");
            TestBuild build = new TestBuild(null);
            build.perform(image("app:1"));

            // the proxy address carries its credentials, so the log hides it
            assertTrue(build.log(), build.log().contains("/twistcli") && build.log().contains(" --http-proxy **** images scan "));
            assertTrue(!build.log().contains("proxysecret"));
            // One forwarded request shows that the scan reached the console through the proxy.
            assertEquals(1, requests.get());
        } finally {
            // Restores the no-proxy type and stops the server even when an assertion fails, so
            // later tests connect directly.
            config.setProxyType("ignore");
            proxy.stop(0);
        }
    }
}
