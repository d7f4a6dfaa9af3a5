/*
 * Collects the results files that scan steps left in the workspace and attaches them to the build.
 * Files matching the pattern are parsed as JSON, and their findings are grouped by scan type into
 * vulnerability and compliance lists. Each type becomes one action that carries the console
 * address as its link. With no matching file, the publisher logs the pattern and aborts. Matrix
 * builds get a ScanResultAggregator for their cells.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import com.google.gson.Gson;

import hudson.Extension;
import hudson.FilePath;
import hudson.Launcher;
import hudson.matrix.MatrixAggregatable;
import hudson.matrix.MatrixAggregator;
import hudson.matrix.MatrixBuild;
import hudson.model.AbstractProject;
import hudson.model.BuildListener;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.BuildStepMonitor;
import hudson.tasks.Recorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jenkins.model.Jenkins;
import jenkins.tasks.SimpleBuildStep;

import org.apache.commons.lang.StringUtils;
import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.Messages;
import org.jenkinsci.plugins.prismacloud.Utils;
import org.jenkinsci.plugins.prismacloud.global.Config;
import org.jenkinsci.plugins.prismacloud.scanner.Scanner;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;
import org.jenkinsci.plugins.prismacloud.shared.Vulnerability;
import org.kohsuke.stapler.DataBoundConstructor;

/**
 * Publishes the results files of the scan steps on the build page, one action per scan type.
 */
public class Publisher extends Recorder implements SimpleBuildStep, MatrixAggregatable {
    private final String resultsFilePattern;

    @DataBoundConstructor
    public Publisher(String resultsFilePattern) {
        // Null or "" falls back to the scanner's default results file name, so the builders'
        // defaults and this one meet.
        this.resultsFilePattern = StringUtils.defaultIfEmpty(resultsFilePattern, Scanner.DEFAULT_RESULTS_FILE);
    }

    public String getResultsFilePattern() {
        return resultsFilePattern;
    }

    @Override
    public void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener)
            throws InterruptedException, IOException {
        Logger logger = new Logger(listener.getLogger());
        // This is an Ant-style pattern relative to the workspace, so several files can match and
        // all are read. Files left by earlier builds in the same workspace match too.
        FilePath[] files = workspace.list(resultsFilePattern);
        // An empty match logs the pattern before aborting, so the console shows what was looked
        // for.
        if (files.length == 0) {
            logger.log(Messages.PatternError(), resultsFilePattern);
            Utils.abortBuild();
        }

        // EnumMap iterates in declaration order, so image actions are added before serverless
        // ones.
        Map<CLIScanResult.Result.EntityInfo.ScanType, List<PublishedVulnerability>> vulnerabilities =
                new EnumMap<>(CLIScanResult.Result.EntityInfo.ScanType.class);
        Map<CLIScanResult.Result.EntityInfo.ScanType, List<PublishedVulnerability>> compliance =
                new EnumMap<>(CLIScanResult.Result.EntityInfo.ScanType.class);
        for (FilePath file : files) {
            // One file may hold several results, and each has its own entity and scan type.
            for (CLIScanResult.Result result : new Gson().fromJson(file.readToString(), CLIScanResult.class).getResults()) {
                CLIScanResult.Result.EntityInfo entity = result.getEntityInfo();
                // computeIfAbsent runs on both maps for every result, so their key sets stay equal
                // and compliance.get below always finds a list, empty when a result has no
                // compliance issues.
                publish(entity, entity.getVulnerabilities(), vulnerabilities.computeIfAbsent(entity.getScanType(), t -> new ArrayList<>()));
                publish(entity, entity.getComplianceIssues(), compliance.computeIfAbsent(entity.getScanType(), t -> new ArrayList<>()));
            }
        }

        // Read once per build and set on every action below.
        String consoleLink = ((Config) Jenkins.getInstance().getDescriptor(Config.class)).getAddress();
        // There is one action per scan type. Two image results from different files land in the
        // same action.
        for (CLIScanResult.Result.EntityInfo.ScanType type : vulnerabilities.keySet()) {
            ScanResultAction action = Utils.getScanResultAction(type, vulnerabilities.get(type), compliance.get(type));
            action.setConsoleLink(consoleLink);
            run.addAction(action);
        }
    }

    private static void publish(CLIScanResult.Result.EntityInfo entity, List<Vulnerability> findings,
                                List<PublishedVulnerability> published) {
        // Each finding is wrapped together with its entity, so the published entry keeps the name
        // of the image or function it came from.
        for (Vulnerability finding : findings) {
            published.add(new PublishedVulnerability(entity, finding));
        }
    }

    @Override
    public BuildStepMonitor getRequiredMonitorService() {
        // NONE: this step does not wait for the same step in earlier builds.
        return BuildStepMonitor.NONE;
    }

    @Override
    public MatrixAggregator createAggregator(MatrixBuild build, Launcher launcher, BuildListener listener) {
        // A new aggregator for each matrix build, given that build's launcher and listener.
        return new ScanResultAggregator(build, launcher, listener);
    }

    @Extension
    public static final class DescriptorImpl extends BuildStepDescriptor<hudson.tasks.Publisher> {
        @Override
        public boolean isApplicable(Class<? extends AbstractProject> jobType) {
            return true;
        }

        @Override
        public String getDisplayName() {
            return Messages.Publisher_Name();
        }
    }
}
