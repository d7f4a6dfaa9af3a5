package interfaces;

/**
 * Where the plugin writes what it does: a build's console, or another stream.
 */
public interface Logger {
    void log(String... message);
}
