/*
 * Merges scan results from the runs of a matrix build into one action per scan type and attaches
 * those to the parent build. endRun folds each finished run's non-empty actions into a map keyed
 * by scan type, under a lock. endBuild then adds every merged action to the build. The first
 * action seen for a type supplies the console link and copies of its lists, and later ones are
 * appended to those copies.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import hudson.Launcher;
import hudson.matrix.MatrixAggregator;
import hudson.matrix.MatrixBuild;
import hudson.matrix.MatrixRun;
import hudson.model.BuildListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jenkinsci.plugins.prismacloud.Utils;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;

public class ScanResultAggregator extends MatrixAggregator {
    Map<CLIScanResult.Result.EntityInfo.ScanType, ScanResultAction> actionByType = new HashMap<>();
    /**
     * Guards actionByType and the merged lists while each run's results are added.
     */
    private final ReentrantLock aggregationListLock = new ReentrantLock();

    public ScanResultAggregator(final MatrixBuild build, final Launcher launcher, final BuildListener listener) {
        super(build, launcher, listener);
    }

    @Override
    public boolean endRun(final MatrixRun run) {
        aggregationListLock.lock();
        try {

            List<ScanResultAction> actions = run.getActions(ScanResultAction.class);

            for (ScanResultAction action : actions) {
                // Actions with no findings neither add anything nor create an entry for their
                // type.
                if (action.getAll().size() == 0) {
                    continue;
                }
                CLIScanResult.Result.EntityInfo.ScanType scanType = action.getScanType();
                ScanResultAction aggAction = actionByType.get(scanType);
                if (aggAction == null) {
                    // The lists are copied so later appends grow the merged action's own lists
                    // rather than the child run's. Being non-null, these copies are what its
                    // getters return, so the appends stick.
                    aggAction = Utils.getScanResultAction(scanType, new ArrayList<>(action.getVulnerabilities()), new ArrayList<>(action.getComplianceIssues()));
                    aggAction.setConsoleLink(action.getConsoleLink());
                    actionByType.put(aggAction.getScanType(), aggAction);
                } else {
                    // Later findings are appended without removing duplicates, and the first
                    // action's console link is kept.
                    aggAction.getVulnerabilities().addAll(action.getVulnerabilities());
                    aggAction.getComplianceIssues().addAll(action.getComplianceIssues());
                }
            }

        } finally {
            aggregationListLock.unlock();
        }
        return true;
    }

    @Override
    public boolean endBuild() {
        for (ScanResultAction action : actionByType.values()) {
            // Each merged action is attached once to the parent matrix build.
            build.addAction(action);
        }
        return true;
    }
}
