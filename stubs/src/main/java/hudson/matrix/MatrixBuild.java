// Stand-in for the matrix project's hudson.matrix.MatrixBuild: the parent build of a matrix job.
package hudson.matrix;

import hudson.model.Run;

public class MatrixBuild extends Run<Object, MatrixBuild> {
    public MatrixBuild(MatrixBuild previousBuild) {
        super(previousBuild);
    }
}
