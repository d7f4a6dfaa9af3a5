// Stand-in for Jenkins core's hudson.model.Descriptor: the settings and display name of a kind of thing.
package hudson.model;

public abstract class Descriptor<T> {
    /**
     * This gives the descriptor's own class name, while Jenkins by default gives the simple name
     * of the described class.
     */
    public String getDisplayName() {
        return getClass().getSimpleName();
    }

    /** Persistence is the host's: this stand-in keeps settings in memory only. */
    public synchronized void load() {
    }

    public synchronized void save() {
    }
}
