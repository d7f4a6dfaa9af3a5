// Stand-in for the matrix project's hudson.matrix.MatrixAggregator: told of each child build, then of the parent's end.
package hudson.matrix;

import hudson.Launcher;
import hudson.model.BuildListener;

import java.io.IOException;

/**
 * There is no startBuild here, unlike the matrix project's aggregator, which is also told when the
 * parent build starts.
 */
public abstract class MatrixAggregator {
    protected final MatrixBuild build;
    protected final Launcher launcher;
    protected final BuildListener listener;

    protected MatrixAggregator(MatrixBuild build, Launcher launcher, BuildListener listener) {
        this.build = build;
        this.launcher = launcher;
        this.listener = listener;
    }

    public boolean endRun(MatrixRun run) throws InterruptedException, IOException {
        return true;
    }

    public boolean endBuild() throws InterruptedException, IOException {
        return true;
    }
}
