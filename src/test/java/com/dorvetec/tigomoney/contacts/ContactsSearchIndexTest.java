/*
 * Checks the contacts index in two loads. With READ_CONTACTS denied, the load still calls its
 * callback but indexes nothing. Once the permission is granted, a second load fills the index.
 * Searches then match any part of a name, ignoring case and accents, or any digits of the
 * international number. Each match is listed once per number and sorted by name.
 */
package com.dorvetec.tigomoney.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dorvetec.tigomoney.helpers.Keys.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Contacts of stubs/data/contacts.csv, the rows of the contacts stand-in the test host registers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchIndexTest {

    /**
     * Renders each hit as display name and number so results compare as plain strings, in the
     * order searchContactsSorted returns them.
     */
    private static List<String> search(String query) {
        List<String> found = new ArrayList<>();
        for (Key key : ContactsSearchIndex.searchContactsSorted(query)) {
            found.add(key.getDisplayName() + " " + key.getNumber());
        }
        return found;
    }

    @Test
    public void findsContactsByAnyPartOfNameOrNumberOnceLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work inline on the calling thread, so the load's background part finishes
        // inside loadContactsIfNeeded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AtomicInteger callbacks = new AtomicInteger();

        // without the permission nothing is read, but the caller still goes on
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ContactsSearchIndex.loadContactsIfNeeded(app, callbacks::incrementAndGet);
        assertEquals(1, callbacks.get());
        // An empty query matches every indexed contact, so 0 here proves the denied load indexed
        // nothing.
        assertEquals(0, search("").size());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsSearchIndex.loadContactsIfNeeded(app, callbacks::incrementAndGet);
        // The completion reaches the callback through the main looper; idling it delivers the
        // second call, bringing the count to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callbacks.get());

        // empty query: everyone, by name; one entry per number
        List<String> all = search("");
        assertEquals(5, all.size());
        assertEquals("Ana Benítez 0981 123456", all.get(0));
        assertEquals("María José Ortiz 0983111222", all.get(3));
        assertEquals("Pedro Ramírez 0984 777888", all.get(4));
        // any part of the name, without case or accents
        assertEquals(all.subList(0, 1), search("BENITEZ"));
        assertEquals(all.subList(3, 4), search("josé ort"));
        // Entries 1 and 2 both match, and their relative order is not checked, so they are
        // compared as sets.
        assertEquals(new HashSet<>(all.subList(1, 3)), new HashSet<>(search("giménez")));
        // any part of the international number
        assertEquals(all.subList(0, 1), search("981123"));
        // These digits occur only in the number stored with +595, so a single entry comes back,
        // shown with that number as stored.
        assertEquals(Collections.singletonList("Carlos Giménez +595 982 654321"), search("654321"));
        // a contact matching in several places is listed once
        assertEquals(5, search("a").size());
        // A query matching nothing gives an empty list rather than failing.
        assertEquals(0, search("xyz").size());
    }
}
