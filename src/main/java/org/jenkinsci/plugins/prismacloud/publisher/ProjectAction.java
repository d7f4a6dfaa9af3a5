/*
 * Links a project page to one build's scan results. The icon and name come from the wrapped
 * action, and the link is that build's number followed by the action's own URL name.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import hudson.model.Action;

/**
 * The project page's link to the scan results of its last build.
 */
public class ProjectAction implements Action {
    private final ScanResultAction action;
    private final int buildNumber;

    public ProjectAction(ScanResultAction action, int buildNumber) {
        this.action = action;
        this.buildNumber = buildNumber;
    }

    public String getIconFileName() {
        return action.getIconFileName();
    }

    public String getDisplayName() {
        return action.getDisplayName();
    }

    public String getUrlName() {
        // The link is relative, so build 7 with URL name "x" gives "7/x".
        return buildNumber + "/" + action.getUrlName();
    }
}
