// Stand-in for Jenkins core's jenkins.tasks.SimpleBuildStep: a step run with a build, workspace, launcher and listener.
package jenkins.tasks;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Action;
import hudson.model.Run;
import hudson.model.TaskListener;

import java.io.IOException;
import java.util.Collection;

public interface SimpleBuildStep {
    void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener)
            throws InterruptedException, IOException;

    /** An action of the last build that adds actions to the project page. */
    interface LastBuildAction extends Action {
        Collection<? extends Action> getProjectActions();
    }
}
