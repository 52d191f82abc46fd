/*
 * Keeps one static, in-memory suffix-tree index of the device's phone contacts and answers
 * substring searches against it. loadContactsIfNeeded starts a background load only when no tree
 * exists yet and READ_CONTACTS is granted; otherwise it runs the callback at once. The load task
 * fills a fresh tree, publishes it into the static field, and then closes the contacts reader and
 * runs the callback on the main thread. Searches made before the tree is published return an empty
 * list.
 */
package com.dorvetec.tigomoney.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.dorvetec.tigomoney.helpers.Keys;
import com.dorvetec.tigomoney.helpers.Keys.Key;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.helpers.TextNormalizer;
import com.dorvetec.tigomoney.helpers.contacts.ContactsReader;
import com.googlecode.concurrenttrees.common.Iterables;
import com.googlecode.concurrenttrees.radix.node.concrete.DefaultCharArrayNodeFactory;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ContactsSearchIndex {

    /**
     * Stays null until a load finishes. A finished load always assigns a tree, even an empty one
     * after a null cursor or a SecurityException, so later calls to loadContactsIfNeeded do not
     * reload.
     */
    private static ContactsIndex<Key> contactsTree;

    public static void loadContactsIfNeeded(Context context, Runnable callback) {
        if (ContactsSearchIndex.contactsTree == null && hasContactsPermission(context)) {
            Timber.d("ContactsSuffixTree.buildContactsTree");
            startContactsLoad(context.getApplicationContext(), callback);
        } else if (callback != null) {
            callback.run();
        }
    }

    public static List<Key> searchContacts(String query) {
        if (ContactsSearchIndex.contactsTree == null) {
            return Collections.emptyList();
        }
        // The query is normalized before lookup. toSet merges values reached through several tree
        // keys, such as one Key stored under both a name and a number. The result is not ordered.
        return Iterables.toList(Iterables.toSet(contactsTree.getValuesForKeysContaining(TextNormalizer.normalizeQuery(query))));
    }

    public static List<Key> searchContactsSorted(String query) {
        List<Key> result = searchContacts(query);
        // The size guard skips sorting the immutable empty list returned when no tree is loaded.
        if (result.size() > 0) Collections.sort(result, Keys.keyComparator);
        return result;
    }

    private static void startContactsLoad(Context context, Runnable callback) {
        new ContactsLoadTask(context, callback).execute();
    }

    private static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private static class ContactsLoadTask extends AsyncTask<String, Void, List<String>> {

        private ContactsReader reader;

        private final Context context;

        private final Runnable callback;

        private static final String[] PROJECTION = {
                ContactsContract.Data._ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        };

        /**
         * The reader is opened here on the calling thread, and onPostExecute closes it after the
         * load.
         */
        private ContactsLoadTask(Context context, Runnable callback) {
            ContactsReader reader = ContactsReader.getInstance();
            reader.open();
            this.reader = reader;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Runs on the background thread from doInBackground. It builds the whole tree locally and
         * assigns it to the shared field only at the end.
         */
        private void readContacts() {
            final ContactsSuffixTreeImpl tree = new ContactsSuffixTreeImpl(new DefaultCharArrayNodeFactory());

            // All Data rows are queried; only phone rows are indexed below. The cursor is closed on
            // every path.
            try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, null, null, null)) {

                // With no rows, the empty tree is still published below.
                if (c == null || c.getCount() < 1) {
                    Timber.w("ContactsSuffixTree.readContacts cursor is null");
                } else {

                    // Column indices are looked up once before the loop and reused for every row.
                    int mimeTypeColumn = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
                    int phoneNumberColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneTypeColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phoneLabelColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                    int displayNameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int photoThumbnailUriColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        // All Data rows come back, but only phone rows pass this check. Rows with
                        // other MIME types, such as email or name rows, are skipped.
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(c.getString(mimeTypeColumn))) {
                            final String phoneNumber = c.getString(phoneNumberColumn);
                            final int phoneType = c.getInt(phoneTypeColumn);
                            final String customLabel = c.getString(phoneLabelColumn);
                            // getTypeLabel turns the numeric phone type into a readable label and
                            // uses customLabel for the custom type. It returns a CharSequence,
                            // hence the cast.
                            final String phoneLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneType, customLabel);
                            final String displayName = c.getString(displayNameColumn);
                            final String thumbnailUri = c.getString(photoThumbnailUriColumn);

                            final String normDisplayName = TextNormalizer.normalizeName(displayName);
                            // The Key keeps the raw display name. The normalized name is used only
                            // as a tree key.
                            final Key key = new Key(null, displayName, thumbnailUri, phoneNumber, phoneLabel);

                            if (!StringUtils.isEmpty(normDisplayName)) {
                                tree.addByPhone(normDisplayName, key);
                            }

                            final String normPhoneNumber = key.getDialNumber();
                            if (!StringUtils.isEmpty(normPhoneNumber)) {
                                tree.addByName(normPhoneNumber, key);
                            }
                        }
                    }
                }
            } catch (SecurityException ex) {
                Timber.e(ex, "ContactsSuffixTree.readContacts");
            }
            Timber.d("ContactsSuffixTree.readContacts tree size %d", tree.size());
            ContactsSearchIndex.contactsTree = tree;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            readContacts();
            // The result is not used; onPostExecute only closes the reader and runs the callback.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            reader.close();
            if (callback != null) callback.run();
        }
    }
}
