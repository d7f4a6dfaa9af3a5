// Stand-in for Jenkins core's hudson.model.AbstractProject: only named by build step descriptors.
package hudson.model;

public abstract class AbstractProject<P, R> {
}
