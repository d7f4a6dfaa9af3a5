/*
 * Builds the command-line arguments for a serverless function scan and hands them to the base
 * Scanner's Scan together with the configured path. The function name and CloudFormation template
 * file are each added only when non-empty. For example, name "fn" with an empty template gives
 * "serverless scan --function fn", with the path passed as a separate argument.
 */
package org.jenkinsci.plugins.prismacloud.scanner;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;
import hudson.model.TaskListener;

import java.io.IOException;
import java.util.LinkedList;

import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;

public class FunctionScanner extends Scanner {
    @Override
    public FunctionScanner.ScannerOptions getOpts() {
        // The constructor accepts only this class's options, so the cast matches what it stored.
        return (FunctionScanner.ScannerOptions) opts;
    }

    public FunctionScanner(FunctionScanner.ScannerOptions opts) {
        super(opts);
    }

    /**
     * Runs the scan.
     */
    @Override
    public CLIScanResult.Result[] Scan(Logger logger) throws IOException, InterruptedException {
        LinkedList<String> cmds = new LinkedList<>();
        cmds.add("serverless");
        cmds.add("scan");

        ScannerOptions opts = getOpts();

        // Null and empty names both leave the flag out, so the flag and its value are added as a
        // pair or not at all.
        if (opts.getName() != null && !opts.getName().isEmpty()) {
            cmds.add("--function");
            cmds.add(opts.getName());
        }

        if (opts.getCloudFormationTemplateFile() != null && !opts.getCloudFormationTemplateFile().isEmpty()) {
            cmds.add("--cloudformation-template");
            cmds.add(opts.getCloudFormationTemplateFile());
        }

        // The path travels separately from the flag list into Scanner's shared Scan.
        return super.Scan(cmds, opts.getPath(), logger);
    }

    /**
     * Adds the path, function name and template file to the common scanner options; any of them
     * may be null.
     */
    public static class ScannerOptions extends Scanner.ScannerOptions {
        private String path;
        private String name;
        private String cloudFormationTemplateFile;

        public ScannerOptions(Run<?, ?> run,
                              FilePath workspace,
                              Launcher launcher,
                              TaskListener listener,
                              int timeout,
                              boolean isDebug,
                              String path,
                              String name,
                              String cloudFormationTemplateFile,
                              String resultsFile,
                              String project) {
            super(run, workspace, launcher, listener, timeout, isDebug, resultsFile, project);
            this.path = path;
            this.name = name;
            this.cloudFormationTemplateFile = cloudFormationTemplateFile;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }
        public String getCloudFormationTemplateFile() {
            return cloudFormationTemplateFile;
        }

        @Override
        public String getType() {
            return "function";
        }
    }
}
