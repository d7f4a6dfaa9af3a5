// Stand-in for Jenkins core's hudson.Proc: a running process whose output is copied to the given streams.
package hudson;

import hudson.model.TaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class Proc {
    private final Process process;
    private final Thread out;
    private final Thread err;

    Proc(Process process, OutputStream stdout, OutputStream stderr) {
        this.process = process;
        this.out = copy(process.getInputStream(), stdout);
        // Without an stderr stream, error output is dropped here, while Jenkins merges it into
        // stdout by default.
        this.err = copy(process.getErrorStream(), stderr);
    }

    private static Thread copy(InputStream in, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                if (to == null) {
                    in.transferTo(OutputStream.nullOutputStream());
                } else {
                    in.transferTo(to);
                }
            } catch (IOException ignored) {
                // the process went away; what was read is kept
            }
        });
        thread.start();
        return thread;
    }

    /** Waits for the process; past the timeout it is killed. Answers the exit code. */
    public int joinWithTimeout(long timeout, TimeUnit unit, TaskListener listener) throws IOException, InterruptedException {
        if (!process.waitFor(timeout, unit)) {
            listener.getLogger().println("Timeout after " + timeout + " " + unit.toString().toLowerCase());
            process.destroyForcibly();
        }
        int exitCode = process.waitFor();
        out.join();
        err.join();
        return exitCode;
    }
}
