// Stand-in for Jenkins core's jenkins.model.RunAction2: an action told which build it belongs to.
package jenkins.model;

import hudson.model.Action;
import hudson.model.Run;

public interface RunAction2 extends Action {
    void onAttached(Run<?, ?> r);

    void onLoad(Run<?, ?> r);
}
