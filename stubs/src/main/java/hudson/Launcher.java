// Stand-in for Jenkins core's hudson.Launcher: starts a real process on this machine.
package hudson;

import hudson.model.TaskListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Launcher {
    protected final TaskListener listener;

    protected Launcher(TaskListener listener) {
        this.listener = listener;
    }

    public ProcStarter launch() {
        return new ProcStarter();
    }

    public Proc launch(ProcStarter starter) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(starter.cmds);
        // The given variables replace the whole environment here, while Jenkins' local launcher
        // lays them over the controller's own.
        if (starter.envs != null) {
            builder.environment().clear();
            builder.environment().putAll(starter.envs);
        }
        if (starter.pwd != null) {
            builder.directory(new java.io.File(starter.pwd.getRemote()));
        }
        return new Proc(builder.start(), starter.stdout, starter.stderr);
    }

    public static class LocalLauncher extends Launcher {
        public LocalLauncher(TaskListener listener) {
            super(listener);
        }
    }

    public final class ProcStarter {
        private List<String> cmds = new ArrayList<>();
        private Map<String, String> envs;
        private FilePath pwd;
        private OutputStream stdout;
        private OutputStream stderr;

        public ProcStarter cmds(List<String> cmds) {
            this.cmds = new ArrayList<>(cmds);
            return this;
        }

        public ProcStarter envs(Map<String, String> envs) {
            this.envs = envs;
            return this;
        }

        public ProcStarter pwd(FilePath pwd) {
            this.pwd = pwd;
            return this;
        }

        public ProcStarter stdout(OutputStream stdout) {
            this.stdout = stdout;
            return this;
        }

        public ProcStarter stderr(OutputStream stderr) {
            this.stderr = stderr;
            return this;
        }
    }
}
