package installations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

// Id установки в файле: читаем сохранённый, а если файла нет — пишем новый случайный.
public class IdStoreImpl implements IdStore {
    public final PersistedId persisted;

    public IdStoreImpl(File file) { persisted = new PersistedId(file); }

    @Override public synchronized String getId() throws IOException {
        File f = persisted.getFile();
        if (f.exists()) return Files.readString(f.toPath());
        String id = UUID.randomUUID().toString();
        Files.writeString(f.toPath(), id);
        return id;
    }
}
