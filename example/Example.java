// The start: Jenkins can't run here, so this program plays its part for one freestyle job. It sets
// the global settings as the settings page would, prints the connection test's answer, then runs
// one build per step argument (image:NAME or function:PATH), in order and in one workspace: the
// step, then the publisher, as Jenkins runs publishers after a failed step too.
// Usage (after the README's build command): example/run ADDRESS USERNAME PASSWORD STEP...

import hudson.AbortException;
import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Action;
import hudson.model.FreeStyleBuild;
import hudson.model.TaskListener;
import hudson.util.FormValidation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import jenkins.model.Jenkins;
import jenkins.tasks.SimpleBuildStep;

import org.jenkinsci.plugins.prismacloud.builder.FunctionBuilder;
import org.jenkinsci.plugins.prismacloud.builder.ImageBuilder;
import org.jenkinsci.plugins.prismacloud.global.Config;
import org.jenkinsci.plugins.prismacloud.publisher.PublishedVulnerability;
import org.jenkinsci.plugins.prismacloud.publisher.Publisher;
import org.jenkinsci.plugins.prismacloud.publisher.ScanResultAction;

/**
 * Drives the plugin's global Config, builders and Publisher directly, with no Jenkins server. The
 * builds form a chain: each FreeStyleBuild is created with the one before it. Every build uses the
 * same temporary workspace, and nothing here empties it between builds. Each build's console goes
 * to an in-memory buffer. That buffer is printed only after the step and the publisher finish,
 * followed by the ScanResultAction objects attached to the build.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Fetches the descriptor instance from Jenkins rather than constructing one, so the
        // setters below change that shared instance.
        Config config = (Config) Jenkins.getInstance().getDescriptor(Config.class);
        config.setAddress(args[0]);
        config.setUsername(args[1]);
        config.setPassword(args[2]);
        // The test is passed the same three arguments again as parameters, as the settings page
        // passes its form fields; its answer is only printed and never stops the run.
        FormValidation answer = config.doTestConnection(args[0], args[1], args[2]);
        System.out.println("Test connection: " + answer.kind + ": " + answer.getMessage());

        FilePath workspace = new FilePath(Files.createTempDirectory("workspace").toFile());
        FreeStyleBuild build = null;
        // Arguments from index 3 on are steps; with only three arguments, just the connection test
        // runs.
        for (int i = 3; i < args.length; i++) {
            // Passes the previous build, or null for the first, so the builds are linked in
            // argument order.
            build = new FreeStyleBuild(build);
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            PrintStream logger = new PrintStream(log, true);
            // TaskListener has a single method, so a lambda gives both steps of this build the
            // same logger over this build's buffer.
            TaskListener listener = () -> logger;
            Launcher launcher = new Launcher.LocalLauncher(listener);
            // Splits at the first colon only, so function:dir/a:b keeps "dir/a:b" as the path; an
            // argument with no colon leaves a one-element array, and step[1] then throws.
            String[] step = args[i].split(":", 2);
            // Any prefix other than image, not just function, builds a FunctionBuilder.
            SimpleBuildStep builder = step[0].equals("image")
                    ? new ImageBuilder(step[1], null, null, null, null, false, false, null, null, null, null, 10, false)
                    : new FunctionBuilder(step[1], null, null, null, null, 10, false);
            String result = "SUCCESS";
            // The publisher runs even after the step aborted, and an AbortException from either
            // marks the result FAILURE; any other exception ends the whole program.
            for (SimpleBuildStep buildStep : new SimpleBuildStep[]{builder, new Publisher(null)}) {
                try {
                    buildStep.perform(build, workspace, launcher, listener);
                } catch (AbortException e) {
                    logger.println("ERROR: " + e.getMessage());
                    result = "FAILURE";
                }
            }

            // The header comes before the buffered log, since the log is printed only once both
            // steps are done.
            System.out.println("\n=== Build #" + build.getNumber() + ": " + args[i]);
            System.out.print(log);
            System.out.println("Result: " + result);
            // With no ScanResultAction on the build, nothing follows the result line.
            for (ScanResultAction action : build.getActions(ScanResultAction.class)) {
                System.out.println(action.getDisplayName() + ": " + action.getSummary());
                print("New", action.getNewVulnerabilities());
                print("Fixed", action.getFixedVulnerabilities());
                PublishedVulnerability.Distribution distribution = action.getVulnerabilityDistribution();
                System.out.println("  Distribution: critical " + distribution.getCritical() + ", high "
                        + distribution.getHigh() + ", medium " + distribution.getMedium() + ", low " + distribution.getLow());
                for (Action projectAction : action.getProjectActions()) {
                    System.out.println("  Project action: " + projectAction.getUrlName());
                }
            }
        }
    }

    /**
     * Prints the count first, then one line per finding, so an empty list gives just "title: 0".
     */
    private static void print(String title, List<PublishedVulnerability> findings) {
        System.out.println("  " + title + ": " + findings.size());
        for (PublishedVulnerability finding : findings) {
            System.out.println("    " + finding.getId() + " " + finding.getSeverity() + " " + finding.getPackageName()
                    + " " + finding.getPackageVersion() + " in " + finding.getEntityName());
        }
    }
}
