package org.jenkinsci.plugins.prismacloud;

import hudson.AbortException;
import hudson.FilePath;
import hudson.ProxyConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.prismacloud.global.Config;
import org.jenkinsci.plugins.prismacloud.global.ProxyConfig;
import org.jenkinsci.plugins.prismacloud.publisher.ImageScanResult;
import org.jenkinsci.plugins.prismacloud.publisher.PublishedVulnerability;
import org.jenkinsci.plugins.prismacloud.publisher.ScanResultAction;
import org.jenkinsci.plugins.prismacloud.publisher.ServerlessScanResult;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;
import org.jenkinsci.plugins.prismacloud.shared.Shared;
import org.jenkinsci.plugins.prismacloud.shared.Vulnerability;

public class Utils {

    /**
     * This function is responsible for unzipping binary data to a remote machine.
     *
     * @param sourceZip The binary ZIP data
     * @param workspace Path to the workspace to extract the content to
     * @return The paths of the extracted files
     */
    public static FilePath[] unzipToWorkspace(InputStream sourceZip, FilePath workspace) throws IOException, InterruptedException {

        // Create the ZipInputStream
        ZipInputStream zis = new ZipInputStream(sourceZip);

        // Keep track of paths
        ArrayList<FilePath> extractedPaths = new ArrayList<FilePath>();

        try {
            // Loop through entries in the zip
            ZipEntry zipEntry;
            // Entry names are used only as temp-file prefixes. Each file gets a unique name, so
            // repeated entry names do not overwrite one another.
            while ((zipEntry = zis.getNextEntry()) != null) {

                // Create a temporary target file named after the entry
                FilePath newfilePath = workspace.createTempFile(zipEntry.getName(), "");

                // Copy file to workspace
                newfilePath.copyFrom(zis);

                // Change the file's permission
                // Octal 0500 means owner read and execute, no write, and no access for group or
                // others.
                newfilePath.chmod(0500);

                // Keep track of paths
                extractedPaths.add(newfilePath);

            }

            // Close entries stream
            zis.closeEntry();
        } finally {
            // Closing the zip stream also closes sourceZip, on an error too. The caller must not
            // reuse that stream afterwards.
            zis.close();
        }

        // Return the array of paths
        return extractedPaths.toArray(new FilePath[extractedPaths.size()]);

    }

    /**
     * Gets Jenkins proxy configuration.
     *
     * @param targetAddress Address of the target the proxy would be used for
     * @return Jenkins proxy configuration, or `null` if none
     */
    public static ProxyConfig getJenkinsProxyConfiguration(String targetAddress) throws Exception {

        // Throws instead of returning null, so callers can tell a setup failure apart from "no
        // proxy".
        Jenkins jenkinsInstance = Jenkins.getInstance();

        if (jenkinsInstance == null)
            throw new Exception("Failed getting Jenkins instance");

        Config descriptor = (Config) jenkinsInstance.getDescriptor(Config.class);

        if (descriptor == null)
            throw new Exception("Failed getting Jenkins descriptor");

        // Ignore case
        if (descriptor.isProxyTypeIgnore())
            return null;

        // Get proxy from plugin
        if (descriptor.isProxyTypePlugin())
            return new ProxyConfig(
                    new ProxyConfiguration(
                            descriptor.getProxyAddress(),
                            descriptor.getProxyPort(),
                            descriptor.getProxyUsername(),
                            descriptor.getProxyPassword()
                    ),
                    descriptor.getProxyCACert(),
                    descriptor.getProxyProtocolType()
            );

        // Reached only when the plugin's proxy type is neither ignore nor plugin. In that case the
        // Jenkins-wide proxy applies.
        String targetHostURI;
        try {
            // An address without a scheme, such as example.com, parses with a null host.
            targetHostURI = new URI(targetAddress).getHost();
        } catch (URISyntaxException e) {
            throw new Exception("Failed parsing address for host", e);
        }

        ProxyConfiguration proxyConfig = jenkinsInstance.proxy;

        // No proxy
        if (proxyConfig == null)
            return null;

        // Proxy is relevant for target
        Proxy proxy = proxyConfig.createProxy(targetHostURI);
        // Identity check against the shared constant that createProxy returns for hosts the
        // Jenkins proxy excludes.
        if (proxy != Proxy.NO_PROXY)

            // Proxy is relevant for target
            return new ProxyConfig(
                    proxyConfig,
                    "",
                    ""
            );

        // Proxy is not relevant for target
        else return null;

    }

    /**
     * Aborts build.
     *
     * @throws AbortException Always
     */
    public static void abortBuild() throws AbortException {
        // Jenkins shows an AbortException's message in the console without a stack trace.
        throw new AbortException("Build failed");
    }

    /**
     * Aborts the build when the scan failed (null results), or when any finding passes its result's
     * threshold: vulnerabilities against vulnerabilityThreshold, compliance issues against
     * complianceThreshold.
     *
     * @throws AbortException When the build must fail
     */
    public static void checkScanResults(CLIScanResult.Result[] results, Logger logger) throws AbortException {
        if (results == null) {
            logger.log("The scan failed");
            abortBuild();
        }
        boolean exceeded = false;
        for (CLIScanResult.Result result : results) {
            int vulnerabilities = countExceeding(result.getEntityInfo().getVulnerabilities(), result.getVulnerabilityThreshold());
            int compliance = countExceeding(result.getEntityInfo().getComplianceIssues(), result.getComplianceThreshold());
            if (vulnerabilities > 0 || compliance > 0) {
                logger.log(String.format("%s: %d vulnerabilities pass the threshold %s, %d compliance issues pass the threshold %s",
                        result.getEntityInfo().getName(), vulnerabilities, result.getVulnerabilityThreshold(),
                        compliance, result.getComplianceThreshold()));
                exceeded = true;
            }
        }
        if (exceeded) {
            abortBuild();
        }
    }

    private static int countExceeding(List<Vulnerability> findings, String threshold) {
        int count = 0;
        for (Vulnerability finding : findings) {
            if (Shared.isThresholdExceeded(finding, threshold)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only image and serverless scans produce an action. Any other scan type returns null, which
     * callers must handle. A null type throws.
     */
    public static ScanResultAction getScanResultAction(CLIScanResult.Result.EntityInfo.ScanType type, List<PublishedVulnerability> vulnerabilities, List<PublishedVulnerability> compliance) {

        if (type == null) {
            throw new RuntimeException("The provided scan type is not supported");
        }

        switch (type) {
            case ciImage:
                return new ImageScanResult(vulnerabilities, compliance);
            case ciServerless:
                return new ServerlessScanResult(vulnerabilities, compliance);
            default:
                return null;
        }

    }

}
