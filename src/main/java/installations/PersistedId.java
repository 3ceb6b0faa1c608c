package installations;

import java.io.File;

// The file that holds the installation id.
public final class PersistedId {
    private final File file;

    public PersistedId(File file) { this.file = file; }

    public File getFile() { return file; }
}
