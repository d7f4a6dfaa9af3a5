// Stand-in for Jenkins core's hudson.FilePath: here always a file on this machine, never remote.
package hudson;

import hudson.model.Computer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Wraps only a local file; getRemote gives its absolute path, where Jenkins keeps the path as
 * passed.
 */
public class FilePath {
    private final File file;

    public FilePath(File file) {
        this.file = file;
    }

    public String getRemote() {
        return file.getAbsolutePath();
    }

    public boolean isRemote() {
        return false;
    }

    public Computer toComputer() {
        return Computer.LOCAL;
    }

    public FilePath createTempFile(String prefix, String suffix) throws IOException, InterruptedException {
        return new FilePath(File.createTempFile(prefix, suffix, file));
    }

    /** Copies the stream into this file and leaves the stream open. */
    public void copyFrom(InputStream in) throws IOException, InterruptedException {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void write(String content, String encoding) throws IOException, InterruptedException {
        Files.write(file.toPath(), content.getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)));
    }

    public String readToString() throws IOException, InterruptedException {
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    /** Unix permission bits, such as 0500. */
    public void chmod(int mask) throws IOException, InterruptedException {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values(); // OWNER_READ … OTHERS_EXECUTE, high bit first
        for (int i = 0; i < all.length; i++) {
            if ((mask & (1 << (all.length - 1 - i))) != 0) {
                permissions.add(all[i]);
            }
        }
        // Throws where the file system lacks POSIX permissions; Jenkins' chmod does nothing on
        // Windows.
        Files.setPosixFilePermissions(file.toPath(), permissions);
    }

    public boolean delete() throws IOException, InterruptedException {
        return file.delete();
    }

    /** The files below this folder whose relative path matches the glob pattern, such as "*.json". */
    public FilePath[] list(String includes) throws IOException, InterruptedException {
        Path root = file.toPath();
        // One NIO glob is matched against each relative path; Jenkins takes comma-separated Ant
        // patterns here.
        PathMatcher matcher = root.getFileSystem().getPathMatcher("glob:" + includes);
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.filter(p -> Files.isRegularFile(p) && matcher.matches(root.relativize(p)))
                    .sorted().map(p -> new FilePath(p.toFile())).toArray(FilePath[]::new);
        }
    }
}
