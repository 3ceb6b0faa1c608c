package app.calrovia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

// Контент-провайдер для временных файлов. Отдаём только файлы из cacheDir/{cam,share}.
public class FilesProvider extends ContentProvider {
    public static final String AUTH = "app.calrovia.files";
    /**
     * The name is percent-encoded so it stays one path segment. The dir goes in as given and
     * resolves only for cam or share.
     */
    public static Uri uriFor(String dir, String name) { return Uri.parse("content://" + AUTH + "/" + dir + "/" + Uri.encode(name)); }

    /**
     * Maps dir/name to cacheDir/dir/name. Any other shape gives null, which becomes
     * FileNotFoundException or a null cursor.
     */
    private File fileFor(Uri u) {
        List<String> sg = u.getPathSegments();
        if (sg == null || sg.size() != 2) return null;
        String dir = sg.get(0), name = sg.get(1);
        if (!("cam".equals(dir) || "share".equals(dir))) return null;
        // Segments arrive decoded, so an encoded slash is caught here. This keeps the name inside
        // its directory.
        if (name.contains("/") || name.contains("..")) return null;
        return new File(new File(getContext().getCacheDir(), dir), name);
    }
    @Override public boolean onCreate() { return true; }
    @Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
        File f = fileFor(u); if (f == null) throw new FileNotFoundException(String.valueOf(u));
        int mode = ParcelFileDescriptor.parseMode(m);
        // Write modes also create the parent directory and the file, so a new file can be written
        // by URI.
        if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 || (mode & ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_WRITE) {
            File d = f.getParentFile(); if (d != null) d.mkdirs();
            mode |= ParcelFileDescriptor.MODE_CREATE;
        }
        return ParcelFileDescriptor.open(f, mode);
    }
    @Override public String getType(Uri u) { String n = u.getLastPathSegment(); return n == null ? null : mimeOf(n); }
    public static String mimeOf(String n) {
        n = n.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
    @Override public Cursor query(Uri u, String[] p, String s, String[] sa, String so) {
        File f = fileFor(u); if (f == null) return null;
        // Without a projection, report name and size. Other requested columns stay null.
        if (p == null) p = new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor c = new MatrixCursor(p, 1);
        Object[] row = new Object[p.length];
        for (int i = 0; i < p.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(p[i])) row[i] = f.getName();
            else if (OpenableColumns.SIZE.equals(p[i])) row[i] = f.length();
        }
        c.addRow(row); return c;
    }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
