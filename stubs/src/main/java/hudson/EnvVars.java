// Stand-in for Jenkins core's hudson.EnvVars: the environment handed to a launched process.
package hudson;

import java.util.Map;
import java.util.TreeMap;

public class EnvVars extends TreeMap<String, String> {
    /**
     * Keys keep their case here, unlike Jenkins' EnvVars, which ignores case in variable names.
     */
    public EnvVars(Map<String, String> values) {
        super(values);
    }
}
