// Stand-in for the matrix project's hudson.matrix.MatrixRun: one child build of a matrix job.
package hudson.matrix;

import hudson.model.Run;

public class MatrixRun extends Run<Object, MatrixRun> {
    public MatrixRun(MatrixRun previousBuild) {
        super(previousBuild);
    }
}
