/*
 * Runs the twistcli scanner for a build and turns its output into result objects. Subclasses
 * supply a ScannerOptions and their target-specific arguments, and the protected Scan does the
 * rest. It unpacks the twistcli binary into the workspace, puts the executable and optional proxy
 * flags in front, and appends console and reporting flags. It launches the binary with credentials
 * in the environment and waits up to the configured number of minutes, then finds the stdout line
 * marked by DATA_PREFIX and decodes the JSON after it. Each failure it catches is logged and
 * reported as a null return, and the unpacked binary and temporary CA file are removed before
 * parsing begins.
 */
package org.jenkinsci.plugins.prismacloud.scanner;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hudson.EnvVars;
import hudson.FilePath;
import hudson.Launcher;
import hudson.ProxyConfiguration;
import hudson.model.Run;
import hudson.model.TaskListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import jenkins.model.Jenkins;

import org.apache.commons.lang.StringUtils;
import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.Utils;
import org.jenkinsci.plugins.prismacloud.global.Config;
import org.jenkinsci.plugins.prismacloud.global.ProxyConfig;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;
import org.jenkinsci.plugins.prismacloud.shared.Shared;

public abstract class Scanner {

    /**
     * Marks the stdout line whose remainder is the JSON scan result; only the first such line is
     * used, so for "=====DATA{...}" the parser decodes "{...}".
     */
    public static final String DATA_PREFIX = "=====DATA";
    public static final String TWISTCLI_ZIP_FILE_NAME_WIN = "twistcli-windows.exe.zip";
    public static final String TWISTCLI_ZIP_FILE_NAME_LINUX = "twistcli-linux.zip";
    public static final String DEFAULT_RESULTS_FILE = "scan-results.json";

    /**
     * Read throughout Scan for the workspace, launcher, listener, timeout and optional flags.
     */
    protected ScannerOptions opts;

    public Scanner(ScannerOptions opts) {
        this.opts = opts;
    }

    public ScannerOptions getOpts() {
        return opts;
    }

    /**
     * Picks the Linux archive unless the workspace's computer reports a non-Unix OS; a workspace
     * with no computer also gets the Linux archive. The bundled zip is unpacked into the workspace
     * and must yield exactly one file, the executable that Scan launches and later deletes.
     */
    protected FilePath copyTwistcli(FilePath workspace) throws IOException, InterruptedException {

        String fileName = TWISTCLI_ZIP_FILE_NAME_LINUX;
        if (workspace.toComputer() != null) {
            fileName = workspace.toComputer().isUnix() ? TWISTCLI_ZIP_FILE_NAME_LINUX : TWISTCLI_ZIP_FILE_NAME_WIN;
        }

        FilePath[] extractedFiles =
                Utils.unzipToWorkspace(ImageScanner.class.getResourceAsStream("/" + fileName), workspace);

        if (extractedFiles.length != 1) {
            throw new FileNotFoundException("Cannot find twistcli in workspace");
        }

        return extractedFiles[0];
    }

    public abstract CLIScanResult.Result[] Scan(Logger logger) throws IOException, InterruptedException;

    /**
     * Runs twistcli with the given arguments against the scan target and parses its results.
     *
     * @throws IOException
     * @throws InterruptedException
     */
    protected CLIScanResult.Result[] Scan(LinkedList<String> cmds, String scanTargetName, Logger logger)
            throws IOException, InterruptedException {

        // The format adds "s" to the type, so a type of "image" logs "Scanning images remotely on
        // ..." for a remote workspace.
        logger.log(String.format("Scanning %ss%s on %s", opts.getType(), (opts.getWorkspace().isRemote() ? " remotely" : ""),
                opts.getWorkspace().toComputer() != null ? opts.getWorkspace().toComputer().getDisplayName() : "unknown computer"));

        FilePath workspace = opts.getWorkspace();

        // Unpacking happens before the proxy lookup, so each early return below has to delete this
        // file.
        FilePath scannerFilePath = copyTwistcli(workspace);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        ByteArrayOutputStream errStream = new ByteArrayOutputStream();

        // The console address and credentials come from the Jenkins-wide Config descriptor, not
        // from the options.
        Config globalConfig = (Config) Jenkins.getInstance().getDescriptor(Config.class);

        String address = globalConfig.getAddress();

        // Null when Jenkins has no proxy for this address; then no proxy or CA flags are added.
        String proxyAddress =  generateProxyAddress(logger, address);

        FilePath tempCAPath = null;
        // in CLI we assume that for https protocol you'll use private ca also in the proxy
        // therefore in this case we need to generate tmp ca file on our workspace and populate it with the relevant
        // ca cert in order to authenticate proxy server when creating the HTTP connection
        if (proxyAddress != null) {
            cmds.addFirst(proxyAddress);
            cmds.addFirst("--http-proxy");
            try {
                ProxyConfig proxyConfig = Utils.getJenkinsProxyConfiguration(address);
                if (proxyConfig != null && !Strings.isNullOrEmpty(proxyConfig.getCaCert())) {
                    // The CA text is written to a temp file inside the workspace so twistcli,
                    // which may run on an agent, can read it through its remote path.
                    tempCAPath = workspace.createTempFile("ca.pem", null);
                    tempCAPath.write(proxyConfig.getCaCert(), null);
                    cmds.add("--tlscacert");
                    cmds.add(tempCAPath.getRemote());
                }
            } catch (Exception e) {
                logger.log("Failed to fetch Jenkins proxy settings:", e.getMessage());
                // A proxy lookup failure ends the scan with null rather than an exception, as
                // every failure path in this method does, and removes the binary and the CA file.
                scannerFilePath.delete();
                if (tempCAPath != null) {
                    tempCAPath.delete();
                }
                return null;
            }
        }
        // Must come after the proxy flags so the executable ends up as the first element.
        cmds.addFirst(scannerFilePath.getRemote());

        // The console flags go after the caller's arguments and before the scan target, which has
        // to stay last.
        cmds.add("--ci");
        cmds.add("--publish");
        cmds.add("--details");
        cmds.add("--address");
        cmds.add(address);

        // Each optional flag is skipped when its value is null or empty.
        if (opts.getResultsFile() != null && !opts.getResultsFile().isEmpty()) {
            cmds.add("--ci-results-file");
            cmds.add(opts.resultsFile);
        }
        if (opts.getProject() != null && !opts.getProject().isEmpty()) {
            cmds.add("--project");
            cmds.add(opts.getProject());
        }

        cmds.add(scanTargetName);

        // Console credentials and FIPS mode are handed to twistcli through the environment.
        EnvVars envVars = opts.getRun().getEnvironment(opts.getListener());
        // The value is the Base64 of "username:password", the same encoding Shared uses for HTTP
        // headers.
        envVars.put("TWISTLOCK_BASICAUTH", Shared.basicAuth(globalConfig.getUsername(), globalConfig.getPassword()));
        envVars.put("FIPS_ENABLED", Boolean.toString(globalConfig.getFipsEnabled()));

        // Output is buffered in memory, not streamed, because the data line can only be searched
        // once the process has ended; the working directory is the workspace.
        Launcher.ProcStarter starter = getOpts().getLauncher().launch()
                .cmds(cmds)
                .envs(envVars)
                .pwd(workspace)
                .stdout(outStream)
                .stderr(errStream);

        logger.log("Waiting for scanner to complete");
        String loggedCmds = StringUtils.join(cmds, " ");
        // The proxy address may carry proxy credentials
        if (proxyAddress != null) {
            loggedCmds = loggedCmds.replace(proxyAddress, "****");
        }
        logger.log(loggedCmds);
        int exitStatus;
        try {
            // The timeout is in minutes. Any exception from launching or waiting is logged and
            // yields null, and the finally block deletes the binary and the CA file on every path,
            // that return included.
            exitStatus = getOpts().getLauncher().launch(starter).joinWithTimeout(getOpts().getTimeout(), TimeUnit.MINUTES, getOpts().getListener());
        } catch (Exception e) {
            logger.log("Scanner failed to run properly.", e.getMessage());
            return null;
        } finally
        {
            scannerFilePath.delete();
            if (tempCAPath != null) {
                tempCAPath.delete();
            }
        }

        BufferedReader reader =
                new BufferedReader(new StringReader(outStream.toString()));

        String data = null;
        // Takes the first stdout line that starts with DATA_PREFIX and keeps only its remainder;
        // if no such line exists, the loop ends with data set to null.
        while ((data = reader.readLine()) != null) {
            if (data.startsWith(DATA_PREFIX)) {
                data = data.substring(DATA_PREFIX.length());
                break;
            }

            // Output lines before the data line are only logged in debug mode.
            if (getOpts().isDebug()) {
                logger.logResults(data);
            }
        }

        // The exit status is checked only after stdout has been read, so debug output is still
        // logged for a failed run; stderr is logged, line by line, only on failure.
        if (exitStatus != 0) {
            BufferedReader errorReader = new BufferedReader(new StringReader(errStream.toString()));
            while ((data = errorReader.readLine()) != null) {
                logger.log(data);
            }

            logger.log(String.format("Scanner failed to run properly. Status: %d", exitStatus));
            return null;
        }

        // JSON dates are parsed as timestamps with milliseconds and a zone offset; serializeNulls
        // affects writing only, not this read.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
                .create();

        // A missing data line leaves data null, which Gson decodes to a null object, so that case
        // also ends in the zero-results message below.
        CLIScanResult cliScanResult = gson.fromJson(data, CLIScanResult.class);
        CLIScanResult.Result[] cliScanResults = cliScanResult == null ? null : cliScanResult.getResults();

        // An empty or missing result is reported the same way as a failed run: null.
        if (cliScanResults == null || cliScanResults.length == 0) {
            logger.log("Found 0 relevant items. Please verify connection and configuration parameters");
            return null;
        }

        return cliScanResults;
    }

    protected static String generateProxyAddress(interfaces.Logger logger, String targetAddress) {
        StringBuilder sb = new StringBuilder();
        ProxyConfig proxyConfig = null;
        try {
            proxyConfig = Utils.getJenkinsProxyConfiguration(targetAddress);
        } catch (Exception e) {
            logger.log("Failed getting Jenkins proxy configuration, error:", e.getMessage());
        }
        if (proxyConfig == null || proxyConfig.getProxyConfiguration() == null) {
            return null;
        }

        ProxyConfiguration proxyConfiguration = proxyConfig.getProxyConfiguration();
        String username = proxyConfiguration.getUserName();
        String password = proxyConfiguration.getPassword();

        if (!Strings.isNullOrEmpty(proxyConfig.getProtocol())) {
            sb.append(proxyConfig.getProtocol());
            sb.append("://");
        }

        if (username != null && !username.isEmpty()) {
            sb.append(username);

            if (password != null && !password.isEmpty()) {
                sb.append(":");
                sb.append(password);
            }

            sb.append("@");
        }

        sb.append(proxyConfiguration.name);

        if (proxyConfiguration.port != 0) {
            sb.append(":");
            sb.append(proxyConfiguration.port);
        }

        return sb.toString();
    }

    /**
     * Per-build context that a concrete scanner passes to Scan; the timeout is in minutes, and
     * resultsFile and project map to optional twistcli flags.
     */
    protected abstract static class ScannerOptions {

        protected Run<?, ?> run;
        protected FilePath workspace;
        protected Launcher launcher;
        protected TaskListener listener;
        protected int timeout;
        protected boolean isDebug;
        protected String resultsFile;
        protected String project;

        public ScannerOptions(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener, int timeout, boolean isDebug,
                              String resultsFile, String project) {
            this.run = run;
            this.workspace = workspace;
            this.launcher = launcher;
            this.listener = listener;
            this.timeout = timeout;
            this.isDebug = isDebug;
            this.resultsFile = resultsFile;
            this.project = project;
        }

        public Run<?, ?> getRun() {
            return run;
        }

        public FilePath getWorkspace() {
            return workspace;
        }

        public Launcher getLauncher() {
            return launcher;
        }

        public TaskListener getListener() {
            return listener;
        }

        public int getTimeout() {
            return timeout;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public String getResultsFile() {
            return resultsFile;
        }

        public String getProject() {
            return project;
        }

        /**
         * A lower-case noun for the progress log, which appends "s" to it.
         */
        protected abstract String getType();
    }
}
