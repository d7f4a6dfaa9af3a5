/*
 * Feeds hand-written scan results through the Publisher and checks the actions it leaves on the
 * build. publish writes scan-results.json into a fresh TestBuild's workspace, then performs the
 * publisher. Chaining builds through previous lets a second run be compared with the first. The
 * tests cover one run's summary and counts, new and fixed findings between runs, merging matrix
 * children into their parent, and the failure when no file matches.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hudson.AbortException;
import hudson.matrix.MatrixAggregator;
import hudson.matrix.MatrixBuild;
import hudson.matrix.MatrixRun;
import hudson.model.Action;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.jenkinsci.plugins.prismacloud.TestBuild;
import org.jenkinsci.plugins.prismacloud.global.Config;
import org.junit.Test;

public class PublisherTest {
    /**
     * Format arguments are the id suffix, the tag, the vulnerabilities and the compliance issues;
     * single quotes become double quotes when the file is written.
     */
    private static final String APP = "{'id': 'sha256:%s', 'name': 'app:%s', 'scanType': 'ciImage', 'vulnerabilities': [%s], 'complianceIssues': [%s]}";
    private static final String OPENSSL = "{'id': 'CVE-1', 'severity': 'critical', 'packageName': 'openssl', 'packageVersion': '3.0'}";
    /**
     * The only finding here with gracePeriodDays.
     */
    private static final String ZLIB = "{'id': 'CVE-2', 'severity': 'moderate', 'packageName': 'zlib', 'packageVersion': '1.2', 'gracePeriodDays': 5}";
    private static final String ROOT = "{'id': '41', 'severity': 'important'}";

    private static TestBuild publish(TestBuild previous, String... entities) throws Exception {
        TestBuild build = new TestBuild(previous);
        StringBuilder results = new StringBuilder();
        for (String entity : entities) {
            // Wraps each entity as {'entityInfo': ...} and puts a comma before every one but the
            // first.
            results.append(results.length() == 0 ? "" : ",").append("{'entityInfo': ").append(entity).append("}");
        }
        // The quote swap runs over the whole text, so no value in these templates may contain a
        // single quote.
        Files.write(Paths.get(build.workspace.getRemote(), "scan-results.json"),
                ("{'results': [" + results + "]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // No file pattern is given here; the tests rely on the scan-results.json written above
        // being found.
        build.perform(new Publisher(null));
        return build;
    }

    @Test
    public void publishesResultsOnTheRun() throws Exception {
        Config config = TestBuild.configure(TestBuild.PASSWORD);
        TestBuild build = publish(null, String.format(APP, "a", "1", OPENSSL + "," + ZLIB, ROOT),
                "{'id': 'sha256:f', 'name': 'f.zip', 'scanType': 'ciServerless', 'vulnerabilities': [], 'complianceIssues': []}");

        List<ScanResultAction> actions = build.run.getActions(ScanResultAction.class);
        assertEquals(2, actions.size());
        ScanResultAction image = build.run.getActions(ImageScanResult.class).get(0);
        // The 3 findings are the 2 vulnerabilities plus the 1 compliance issue; the 1 item is the
        // single image.
        assertEquals("Scan results: <a href=\"imageVulnerabilities\">3 findings</a> in 1 item. <a target=\"_blank\" href=\""
                + config.getAddress() + "\">View these results in the Prisma Cloud Console</a>", image.getSummary());
        assertEquals(2, image.getVulnerabilities().size());
        assertEquals(1, image.getComplianceIssues().size());
        assertTrue(image.getShowGracePeriod());
        PublishedVulnerability.Distribution distribution = image.getVulnerabilityDistribution();
        assertEquals(1, distribution.getCritical());
        assertEquals(1, distribution.getHigh());
        assertEquals(1, distribution.getMedium());
        Action projectAction = image.getProjectActions().iterator().next();
        // The URL expected here starts with 1, the number of this first build.
        assertEquals("1/imageVulnerabilities", projectAction.getUrlName());
        // The serverless entity has empty lists, so its action holds nothing.
        assertEquals(0, build.run.getActions(ServerlessScanResult.class).get(0).getAll().size());
    }

    @Test
    public void secondRunShowsNewAndFixedFindings() throws Exception {
        TestBuild.configure(TestBuild.PASSWORD);
        TestBuild first = publish(null, String.format(APP, "a", "1", OPENSSL + "," + ZLIB, ""));
        // the image's id and tag change, the zlib finding stays
        TestBuild second = publish(first, String.format(APP, "b", "2", ZLIB, ROOT));

        ScanResultAction action = second.run.getActions(ImageScanResult.class).get(0);
        // First run {CVE-1, CVE-2}, second {CVE-2, 41}: new is {41}, fixed is {CVE-1}, and CVE-2
        // is in neither, though the image's id and tag changed.
        assertEquals(1, action.getNewVulnerabilities().size());
        assertEquals("41", action.getNewVulnerabilities().get(0).getId());
        assertEquals(1, action.getFixedVulnerabilities().size());
        assertEquals("CVE-1", action.getFixedVulnerabilities().get(0).getId());
        // The first build has no previous one, so both of its findings count as new.
        assertEquals(2, first.run.getActions(ImageScanResult.class).get(0).getNewVulnerabilities().size());
    }

    @Test
    public void matrixParentMergesItsChildren() throws Exception {
        Config config = TestBuild.configure(TestBuild.PASSWORD);
        MatrixBuild parent = new MatrixBuild(null);
        MatrixAggregator aggregator = new Publisher(null).createAggregator(parent, null, null);
        for (String entity : new String[]{String.format(APP, "a", "1", OPENSSL, ""), String.format(APP, "b", "2", ZLIB, ROOT)}) {
            MatrixRun child = new MatrixRun(null);
            // Each child takes the actions of its own separately published build.
            for (ScanResultAction action : publish(null, entity).run.getActions(ScanResultAction.class)) {
                child.addAction(action);
            }
            aggregator.endRun(child);
        }
        // The merge is checked only after endBuild, once every child has gone through endRun.
        aggregator.endBuild();

        ScanResultAction merged = parent.getActions(ImageScanResult.class).get(0);
        // Child a brings CVE-1, and child b brings CVE-2 and 41: 2 vulnerabilities, 1 compliance
        // issue and 2 images.
        assertEquals(2, merged.getVulnerabilities().size());
        assertEquals(1, merged.getComplianceIssues().size());
        assertEquals(2, merged.getNumberOfItems());
        assertEquals(config.getAddress(), merged.getConsoleLink());
    }

    @Test
    public void noMatchingFileFailsTheBuild() throws Exception {
        // Nothing is written to this workspace, so the pattern matches no file.
        TestBuild build = new TestBuild(null);
        assertThrows(AbortException.class, () -> build.perform(new Publisher("*.json")));
        assertTrue(build.log(), build.log().contains("No scan results file matches the pattern *.json"));
    }
}
