// Stand-in for the matrix project's hudson.matrix.MatrixAggregatable: a publisher that merges child builds.
package hudson.matrix;

import hudson.Launcher;
import hudson.model.BuildListener;

public interface MatrixAggregatable {
    MatrixAggregator createAggregator(MatrixBuild build, Launcher launcher, BuildListener listener);
}
