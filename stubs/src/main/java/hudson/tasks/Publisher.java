// Stand-in for Jenkins core's hudson.tasks.Publisher: a step that runs after the build steps.
package hudson.tasks;

public abstract class Publisher {
    public abstract BuildStepMonitor getRequiredMonitorService();
}
