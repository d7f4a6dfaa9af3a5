// Stand-in for Jenkins core's hudson.Util: only the helper that the plugin calls.
package hudson;

public class Util {
    public static String fixNull(String s) {
        return s == null ? "" : s;
    }
}
