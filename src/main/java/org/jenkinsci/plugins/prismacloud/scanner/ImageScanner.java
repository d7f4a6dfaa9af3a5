/*
 * Builds the command-line arguments for a container image scan and passes them, with the image
 * name, to the base Scanner's Scan. The options choose between a containerized scan and a Docker
 * address, and TLS files are added only for non-"unix" addresses when all three are set. A minimum
 * scan time from the run start, a Podman path and an SBOM value are added when configured. For
 * example, a non-containerized scan against a "unix" address, with build time not ignored, gives
 * "images scan --docker-address <address> --min-scan-time <start millis>".
 */
package org.jenkinsci.plugins.prismacloud.scanner;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;
import hudson.model.TaskListener;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;
import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;
import org.jenkinsci.plugins.prismacloud.shared.TLSConfig;

/**
 * This class scans container images using the shared CLI library.
 */
public class ImageScanner extends Scanner {
    public ImageScanner(ImageScanner.ScannerOptions opts) {
        super(opts);
    }

    @Override
    public ScannerOptions getOpts() {
        // The constructor accepts only ImageScanner options, so this cast matches what it stored.
        return (ScannerOptions) super.getOpts();
    }

    /**
     * Runs the scan.
     */
    @Override
    public CLIScanResult.Result[] Scan(final Logger logger) throws IOException, InterruptedException {
        final LinkedList<String> cmds = new LinkedList<>();
        cmds.add("images");
        cmds.add("scan");
        final ScannerOptions opts = getOpts();
        // Containerized mode leaves out the Docker address and TLS flags entirely.
        if (opts.isContainerized()) {
            cmds.add("--containerized");
        }
        else {
            // An address starting with "unix" never gets TLS flags. For other addresses the CA,
            // certificate and key must all be non-empty, so a configuration with only a CA and
            // certificate adds none of the three.
            cmds.add("--docker-address");
            cmds.add( getOpts().getDockerAddress() );
            // Only add TLS flags if the address is not a unix socket
            if (!opts.getDockerAddress().startsWith("unix")
                    && opts.getTLSConfig() != null
                    && StringUtils.isNotEmpty(opts.getTLSConfig().getCa())
                    && StringUtils.isNotEmpty(opts.getTLSConfig().getCert())
                    && StringUtils.isNotEmpty(opts.getTLSConfig().getKey())) {
                cmds.add("--docker-tlscacert");
                cmds.add(opts.getTLSConfig().getCa());
                cmds.add("--docker-tlscert");
                cmds.add(opts.getTLSConfig().getCert());
                cmds.add("--docker-tlskey");
                cmds.add(opts.getTLSConfig().getKey());
            }
        }

        // Unless build time is ignored, the run start time in epoch milliseconds is passed; a run
        // started at 1000 ms passes "1000".
        if (!opts.ignoreImageBuildTime()) {
            cmds.add("--min-scan-time");
            cmds.add( String.valueOf(opts.getRun().getStartTimeInMillis()) );
        }

        // Null and empty Podman paths both leave the flag out.
        if (opts.getPodmanPath() != null && !opts.getPodmanPath().isEmpty()) {
            cmds.add("--podman-path");
            cmds.add(opts.getPodmanPath());
        }

        // Same rule for the SBOM value, which holds the constructor's sbomPath argument.
        if (opts.getSbom() != null && !opts.getSbom().isEmpty()) {
            cmds.add("--sbom");
            cmds.add(opts.getSbom());
        }

        // The image name travels separately from the flags into Scanner's shared Scan.
        return super.Scan(cmds, opts.getImage(), logger);
    }

    public static class ScannerOptions extends Scanner.ScannerOptions {
        private String image;
        private String dockerAddress;
        private TLSConfig tlsConfig;
        private boolean ignoreImageBuildTime;
        private boolean containerized;
        private String podmanPath;
        private String sbom;

        /**
         * Argument order differs from the base constructor: the TLS config comes before timeout,
         * and the Podman and SBOM paths come last.
         */
        public ScannerOptions(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener, TLSConfig tlsConfig,
                              int timeout, boolean isDebug, String image, String dockerAddress,
                              boolean ignoreImageBuildTime, boolean containerized, String resultsFile, String project,
                              String podmanPath, String sbomPath) {
            super(run, workspace, launcher, listener, timeout, isDebug, resultsFile, project);
            this.image = image;
            this.dockerAddress = dockerAddress;
            this.tlsConfig = tlsConfig;
            this.ignoreImageBuildTime = ignoreImageBuildTime;
            this.containerized = containerized;
            this.podmanPath = podmanPath;
            this.sbom = sbomPath;
        }

        public String getImage() {
            return image;
        }
        public String getDockerAddress() {
            return dockerAddress;
        }
        public TLSConfig getTLSConfig() {
            return tlsConfig;
        }
        public boolean ignoreImageBuildTime() {
            return this.ignoreImageBuildTime;
        }
        public boolean isContainerized() {
            return this.containerized;
        }

        public String getPodmanPath() {
            return podmanPath;
        }

        public String getSbom() {
            return sbom;
        }

        @Override
        public String getType() {
            return "image";
        }
    }
}
