package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts; Robolectric has
 * none). Serves ContactsContract.Data phone rows from the file named by the system property
 * "contacts.data" (default stubs/data/contacts.csv: a header line, then
 * display_name,number,type,label per line; type is a Phone.TYPE_* number, label is used by
 * TYPE_CUSTOM). Every query gets all rows (no caller filters or sorts) in the columns asked for.
 * Register it (test or start code, Robolectric):
 * Robolectric.setupContentProvider(device.ContactsProvider.class, ContactsContract.AUTHORITY);
 */
public class ContactsProvider extends ContentProvider {

    private static final String[] COLUMNS = {Data._ID, Data.MIMETYPE, Data.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.PHOTO_THUMBNAIL_URI};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String[] columns = projection != null ? projection : COLUMNS;
        final MatrixCursor cursor = new MatrixCursor(columns);
        final List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("contacts.data", "stubs/data/contacts.csv")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 1; i < lines.size(); i++) {
            final String[] f = lines.get(i).split(",", -1);
            cursor.newRow().add(Data._ID, i).add(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).add(Data.DISPLAY_NAME, f[0])
                    .add(Phone.NUMBER, f[1]).add(Phone.TYPE, Integer.parseInt(f[2])).add(Phone.LABEL, f[3].isEmpty() ? null : f[3])
                    .add(Phone.PHOTO_THUMBNAIL_URI, null);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the device's contacts provider answers with the MIME
        // type of the row or directory asked for.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is written: insert gives null, and delete and update report 0 rows, where the
        // device provider changes its stored contacts.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
