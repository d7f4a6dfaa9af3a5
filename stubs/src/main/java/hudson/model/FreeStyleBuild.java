// Stand-in for Jenkins core's hudson.model.FreeStyleBuild: a build of a freestyle job.
package hudson.model;

public class FreeStyleBuild extends Run<Object, FreeStyleBuild> {
    public FreeStyleBuild(FreeStyleBuild previousBuild) {
        super(previousBuild);
    }
}
