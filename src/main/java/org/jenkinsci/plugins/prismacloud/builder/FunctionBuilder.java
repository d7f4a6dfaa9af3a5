/*
 * Defines a job step that scans a serverless function at a path in the workspace. The constructor
 * keeps the form's values in final fields. perform packs those values with the build's run,
 * workspace, launcher and listener into scanner options, runs the scan, and hands its result to a
 * shared check. That check logs and throws to fail the build. The getters mirror the constructor
 * parameters, so the settings form can show saved values.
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
import org.jenkinsci.plugins.prismacloud.scanner.FunctionScanner;
import org.jenkinsci.plugins.prismacloud.scanner.Scanner;
import org.kohsuke.stapler.DataBoundConstructor;

/**
 * Build step that scans a serverless function and fails the build when a finding passes the
 * policy threshold.
 */
public class FunctionBuilder extends Builder implements SimpleBuildStep {
    private final String path;
    private final String functionName;
    private final String cloudFormationTemplateFile;
    private final String resultsFile;
    private final String project;
    private final int timeout;
    private final boolean debug;

    @DataBoundConstructor
    public FunctionBuilder(String path, String functionName, String cloudFormationTemplateFile, String resultsFile,
                           String project, int timeout, boolean debug) {
        this.path = path;
        this.functionName = functionName;
        this.cloudFormationTemplateFile = cloudFormationTemplateFile;
        // A null or empty value takes the scanner's default name, which the publisher's default
        // pattern also uses, so the scan and the publisher meet without any setup.
        this.resultsFile = StringUtils.defaultIfEmpty(resultsFile, Scanner.DEFAULT_RESULTS_FILE);
        this.project = project;
        this.timeout = timeout;
        this.debug = debug;
    }

    @Override
    public void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener)
            throws InterruptedException, IOException {
        // A new logger is made on each run and writes to this build's console stream.
        Logger logger = new Logger(listener.getLogger());
        // The options are positional. Their order here (path, functionName, template, resultsFile,
        // project) must match ScannerOptions, not the constructor.
        FunctionScanner scanner = new FunctionScanner(new FunctionScanner.ScannerOptions(run, workspace, launcher,
                listener, timeout, debug, path, functionName, cloudFormationTemplateFile, resultsFile, project));
        // Per the tests, each of these ends in an AbortException: a finding over its threshold, a
        // refused login, or a scanner that prints no data. The build then fails, and later steps
        // see no return value.
        Utils.checkScanResults(scanner.Scan(logger), logger);
    }

    public String getPath() {
        return path;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getCloudFormationTemplateFile() {
        return cloudFormationTemplateFile;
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
            // The step is offered for every job type, so it appears in any project's list of build
            // steps.
            return true;
        }

        @Override
        public String getDisplayName() {
            return Messages.FunctionBuilder_Name();
        }
    }
}
