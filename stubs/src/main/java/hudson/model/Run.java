// Stand-in for Jenkins core's hudson.model.Run: one build, with its number, previous build, start time and actions.
package hudson.model;

import hudson.EnvVars;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jenkins.model.RunAction2;

public abstract class Run<JobT, RunT extends Run<JobT, RunT>> {
    private final RunT previousBuild;
    private final int number;
    private final long startTime = System.currentTimeMillis();
    private final List<Action> actions = new ArrayList<>();

    protected Run(RunT previousBuild) {
        this.previousBuild = previousBuild;
        // Numbers follow the previous build here, while Jenkins takes the number from the job,
        // which can leave gaps.
        this.number = previousBuild == null ? 1 : previousBuild.getNumber() + 1;
    }

    public int getNumber() {
        return number;
    }

    public RunT getPreviousBuild() {
        return previousBuild;
    }

    public long getStartTimeInMillis() {
        return startTime;
    }

    public void addAction(Action action) {
        actions.add(action);
        if (action instanceof RunAction2) {
            ((RunAction2) action).onAttached(this);
        }
    }

    public <T extends Action> List<T> getActions(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Action action : actions) {
            if (type.isInstance(action)) {
                found.add(type.cast(action));
            }
        }
        return found;
    }

    /** The environment of this process; the stand-in adds no build variables. */
    public EnvVars getEnvironment(TaskListener listener) throws IOException, InterruptedException {
        return new EnvVars(System.getenv());
    }
}
