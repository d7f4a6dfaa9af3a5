/*
 * Defines a job step that scans a container image through a Docker daemon. The constructor fills
 * in defaults for the daemon address and the results file and keeps everything else as given.
 * perform bundles the three TLS paths into one TLSConfig, packs all the settings with the build's
 * context into scanner options, runs the scan, and passes the result to the shared threshold
 * check, which throws to fail the build. The getters return the stored, defaulted values, so a
 * saved empty Docker address shows as the socket path.
 */
package org.jenkinsci.plugins.prismacloud.builder;

import hudson.Extension;
import hudson.FilePath;
import hudson.Launcher;
import hudson.model.AbstractProject;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.Builder;

import java.io.IOException;

import jenkins.tasks.SimpleBuildStep;

import org.apache.commons.lang.StringUtils;
import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.Messages;
import org.jenkinsci.plugins.prismacloud.Utils;
import org.jenkinsci.plugins.prismacloud.scanner.ImageScanner;
import org.jenkinsci.plugins.prismacloud.scanner.Scanner;
import org.jenkinsci.plugins.prismacloud.shared.TLSConfig;
import org.kohsuke.stapler.DataBoundConstructor;

/**
 * Build step that scans a container image and fails the build when a finding passes the policy
 * threshold.
 */
public class ImageBuilder extends Builder implements SimpleBuildStep {
    /**
     * This default is used when no address is given. The tests expect it on the command line as
     * --docker-address.
     */
    public static final String DEFAULT_DOCKER_ADDRESS = "unix:///var/run/docker.sock";

    private final String image;
    private final String dockerAddress;
    private final String ca;
    private final String cert;
    private final String key;
    private final boolean ignoreImageBuildTime;
    private final boolean containerized;
    private final String podmanPath;
    private final String sbom;
    private final String resultsFile;
    private final String project;
    private final int timeout;
    private final boolean debug;

    @DataBoundConstructor
    public ImageBuilder(String image, String dockerAddress, String ca, String cert, String key,
                        boolean ignoreImageBuildTime, boolean containerized, String podmanPath, String sbom,
                        String resultsFile, String project, int timeout, boolean debug) {
        this.image = image;
        // Null or "" becomes the local Unix socket. Any other value, such as a TCP address for a
        // remote daemon, is kept as typed.
        this.dockerAddress = StringUtils.defaultIfEmpty(dockerAddress, DEFAULT_DOCKER_ADDRESS);
        this.ca = ca;
        this.cert = cert;
        this.key = key;
        this.ignoreImageBuildTime = ignoreImageBuildTime;
        this.containerized = containerized;
        this.podmanPath = podmanPath;
        this.sbom = sbom;
        // Defaults to the name that Publisher's default pattern reads, so the two steps agree
        // unless one of them is changed.
        this.resultsFile = StringUtils.defaultIfEmpty(resultsFile, Scanner.DEFAULT_RESULTS_FILE);
        this.project = project;
        this.timeout = timeout;
        this.debug = debug;
    }

    @Override
    public void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener)
            throws InterruptedException, IOException {
        Logger logger = new Logger(listener.getLogger());
        // The ScannerOptions order differs from the constructor's: podmanPath and sbom come after
        // project here. Swapping them would compile, because they are all Strings, yet send wrong
        // values.
        ImageScanner scanner = new ImageScanner(new ImageScanner.ScannerOptions(run, workspace, launcher, listener,
                new TLSConfig(ca, cert, key), timeout, debug, image, dockerAddress, ignoreImageBuildTime,
                containerized, resultsFile, project, podmanPath, sbom));
        // The scan result is checked against the thresholds. A finding over its threshold throws
        // AbortException, as the tests show for "app:vulnerable".
        Utils.checkScanResults(scanner.Scan(logger), logger);
    }

    public String getImage() {
        return image;
    }

    public String getDockerAddress() {
        return dockerAddress;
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

    public boolean isIgnoreImageBuildTime() {
        return ignoreImageBuildTime;
    }

    public boolean isContainerized() {
        return containerized;
    }

    public String getPodmanPath() {
        return podmanPath;
    }

    public String getSbom() {
        return sbom;
    }

    public String getResultsFile() {
        return resultsFile;
    }

    public String getProject() {
        return project;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    @Extension
    public static final class DescriptorImpl extends BuildStepDescriptor<Builder> {
        @Override
        public boolean isApplicable(Class<? extends AbstractProject> jobType) {
            // Available to every job type.
            return true;
        }

        @Override
        public String getDisplayName() {
            return Messages.ImageBuilder_Name();
        }
    }
}
