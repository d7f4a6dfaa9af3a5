// Stand-in for Jenkins core's jenkins.model.Jenkins: the one instance, its descriptors and its proxy.
package jenkins.model;

import hudson.ProxyConfiguration;
import hudson.model.Descriptor;

import java.util.HashMap;
import java.util.Map;

public class Jenkins {
    private static final Jenkins INSTANCE = new Jenkins();
    private final Map<Class<?>, Descriptor> descriptors = new HashMap<>();

    public volatile ProxyConfiguration proxy;

    public static Jenkins getInstance() {
        return INSTANCE;
    }

    /** Creates the descriptor on first use and keeps it. */
    public synchronized Descriptor getDescriptor(Class<?> type) {
        // Any class gets an instance here, while Jenkins finds only registered descriptors and
        // answers null for others.
        return descriptors.computeIfAbsent(type, t -> {
            try {
                return (Descriptor) t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create descriptor " + t.getName(), e);
            }
        });
    }
}
