// Stand-in for Jenkins core's hudson.tasks.Builder: a build step.
package hudson.tasks;

public abstract class Builder {
}
