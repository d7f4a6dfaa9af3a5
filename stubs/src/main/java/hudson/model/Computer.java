// Stand-in for Jenkins core's hudson.model.Computer: here only this machine.
package hudson.model;

import java.io.File;

public class Computer {
    public static final Computer LOCAL = new Computer();

    /**
     * This is never null and always describes this JVM's machine, while Jenkins answers null for a
     * disconnected computer.
     */
    public Boolean isUnix() {
        return File.pathSeparatorChar == ':';
    }

    public String getDisplayName() {
        return "built-in";
    }
}
