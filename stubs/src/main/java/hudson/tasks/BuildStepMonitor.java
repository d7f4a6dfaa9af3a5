// Stand-in for Jenkins core's hudson.tasks.BuildStepMonitor: what a step waits for from earlier builds.
package hudson.tasks;

public enum BuildStepMonitor {
    NONE, STEP, BUILD
}
