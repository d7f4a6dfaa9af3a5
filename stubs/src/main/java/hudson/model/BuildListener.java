// Stand-in for Jenkins core's hudson.model.BuildListener: the listener of a whole build.
package hudson.model;

public interface BuildListener extends TaskListener {
}
