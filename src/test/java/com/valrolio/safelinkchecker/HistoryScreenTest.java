/*
 * Tests the history screen against a database filled by real checks. openHistory checks four URLs
 * on the main screen, runs the started services after each one, and then opens the history screen
 * from the intent the history button started. Rows are read from view holders after a forced
 * measure and layout, so the assertions see what the list actually binds. File export and import
 * go through picker results whose URIs point at temporary files or at streams registered with
 * Robolectric's content resolver. table() snapshots let the tests compare the stored rows before
 * and after a change.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.history.HistoryViewHolder;
import app.phishing.model.BookmarkedUrl;

import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import messagebar.MessageBarManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * One input per result type, in check order: phishing, suspicious, safe and invalid. BAD
     * contains a space, and its domain appears empty in the list.
     */
    private static final String PHISH = "http://paypal-secure-login.tk/verify";
    private static final String SUSP = "https://www.paypal.com/signin";
    private static final String SAFE = "http://example.com";
    private static final String BAD = "http://exa mple";

    /**
     * Holds the export and import files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Checks the URLs in array order, so the list shows BAD as the newest row and PHISH as the
     * oldest. Calling runStartedServices after each click finishes each check before the next URL
     * is typed. Returns a history screen built from the intent the history button started.
     */
    private HistoryActivity openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String url : new String[]{PHISH, SUSP, SAFE, BAD}) {
            main.urlInput.setText(url);
            main.checkButton.performClick();
            AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        }
        main.historyButton.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    private static List<HistoryViewHolder> rows(HistoryActivity a) {
        // Idling first lets posted list updates land. The exact 1080 x 6000 size then lays out
        // every row of these short lists, so findViewHolderForAdapterPosition returns a holder for
        // each position instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        a.historyList.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
        a.historyList.layout(0, 0, 1080, 6000);
        List<HistoryViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < a.historyAdapter.getItemCount(); i++) {
            rows.add((HistoryViewHolder) a.historyList.findViewHolderForAdapterPosition(i));
        }
        return rows;
    }

    private static List<String> urls(HistoryActivity a) {
        List<String> urls = new ArrayList<>();
        for (HistoryViewHolder h : rows(a)) {
            urls.add(h.urlText.getText().toString());
        }
        return urls;
    }

    private static List<String> list(String... urls) {
        return java.util.Arrays.asList(urls);
    }

    /**
     * Checks the latest dialog's title against the given string resource and presses its positive
     * button. It then idles so the effects of the confirmed action are visible.
     */
    private static void confirm(HistoryActivity a, int title) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Opens the FAB's chooser and clicks list entry item. It then answers the picker request that
     * was started with RESULT_OK and the given URI. Returns the request so its action, type and
     * extras can be checked.
     */
    private static Intent pick(HistoryActivity a, View fab, int item, Uri uri) {
        fab.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, item, item);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Registers an output stream for the file URI, so that opening it for writing through the
     * content resolver lands in the file.
     */
    private static Intent export(HistoryActivity a, int item, File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        shadowOf(a.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        return pick(a, a.fabExport, item, uri);
    }

    /**
     * Takes a snapshot of every stored row as a single string of its fields. The check date is cut
     * to whole seconds, so 12,345 ms gives 12. A sorted set makes comparisons ignore row order and
     * ids.
     */
    private static TreeSet<String> table(HistoryActivity a) {
        TreeSet<String> rows = new TreeSet<>();
        for (BookmarkedUrl b : a.database.queryHistory(null, null, null)) {
            rows.add(b.url + "|" + b.domain + "|" + b.resultType + "|" + b.explanation + "|"
                    + b.bookmarked + "|" + b.checkDate.getTime() / 1000);
        }
        return rows;
    }

    @Test
    public void listShowsEveryCheckNewestFirst() {
        // A screen opened before any check shows the no-history text.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.emptyText.getVisibility());
        assertEquals(empty.getString(R.string.no_history), empty.emptyText.getText().toString());

        HistoryActivity a = openHistory();
        assertEquals(View.GONE, a.emptyText.getVisibility());
        assertEquals(list(BAD, SAFE, SUSP, PHISH), urls(a));
        // Expected values per row, newest first, so index 0 is BAD and index 3 is PHISH.
        String[] domains = {"", "example.com", "paypal.com", "paypal-secure-login.tk"};
        int[] labels = {R.string.invalid_url, R.string.safe_url, R.string.suspicious_url, R.string.phishing_url};
        int[] colors = {R.color.invalid_gray, R.color.safe_green, R.color.suspicious_yellow, R.color.phishing_red};
        int[] icons = {R.drawable.ic_info, R.drawable.ic_check_circle, R.drawable.ic_warning, R.drawable.ic_error};
        // Ordering by _id DESC lines the stored rows up with the newest-first rows on screen, so
        // each date can be compared with its own row.
        List<BookmarkedUrl> saved = a.database.queryHistory(null, null, "_id DESC");
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
        List<HistoryViewHolder> rows = rows(a);
        for (int i = 0; i < 4; i++) {
            HistoryViewHolder h = rows.get(i);
            assertEquals(domains[i], h.domainText.getText().toString());
            assertEquals(a.getString(labels[i]), h.resultTypeText.getText().toString());
            assertEquals(ContextCompat.getColor(a, colors[i]), h.resultTypeText.getCurrentTextColor());
            assertEquals(icons[i], icon(h.statusIcon.getDrawable()));
            assertEquals(format.format(saved.get(i).checkDate), h.dateText.getText().toString());
            // No row is bookmarked straight after checking.
            assertEquals(R.drawable.ic_bookmark_border, icon(h.bookmarkButton.getDrawable()));
        }
    }

    @Test
    public void searchMatchesUrlOrDomain() {
        HistoryActivity a = openHistory();
        // A query matches part of the URL or of the domain. "paypal" hits SUSP and PHISH, while
        // "example.c" hits only SAFE.
        a.searchView.setQuery("paypal", true);
        assertEquals(list(SUSP, PHISH), urls(a));
        a.searchView.setQuery("example.c", true);
        assertEquals(list(SAFE), urls(a));
        // When nothing matches, the screen shows the no-results text rather than the no-history
        // text.
        a.searchView.setQuery("nowhere", true);
        assertTrue(urls(a).isEmpty());
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());
        assertEquals(a.getString(R.string.no_results), a.emptyText.getText().toString());
        // Clearing the query brings back all four rows.
        a.searchView.setQuery("", true);
        assertEquals(4, urls(a).size());
    }

    @Test
    public void filterChipsShowOneResultTypeAndFallBackToAll() {
        HistoryActivity a = openHistory();
        int[] chips = {R.id.chipSafe, R.id.chipSuspicious, R.id.chipPhishing, R.id.chipInvalid};
        String[] expected = {SAFE, SUSP, PHISH, BAD};
        for (int i = 0; i < 4; i++) {
            // Each chip narrows the list to the one row of its result type.
            a.findViewById(chips[i]).performClick();
            assertEquals(list(expected[i]), urls(a));
        }
        // Clicking the chip that is already checked unchecks it. With nothing checked, the all
        // chip is checked again and every row returns.
        a.findViewById(R.id.chipInvalid).performClick();
        assertTrue(a.allChip.isChecked());
        assertEquals(list(BAD, SAFE, SUSP, PHISH), urls(a));
        a.findViewById(R.id.chipPhishing).performClick();
        // clearCheck leads to the same fallback as unchecking by click.
        a.filterGroup.clearCheck();
        assertTrue(a.allChip.isChecked());
        assertEquals(4, urls(a).size());
    }

    @Test
    public void bookmarkButtonTogglesAndBookmarksTabListsBookmarksOnly() {
        HistoryActivity a = openHistory();
        // The bookmarks tab starts out empty and shows the no-bookmarks text instead of the
        // no-history text.
        a.tabs.getTabAt(1).select();
        assertTrue(urls(a).isEmpty());
        assertEquals(a.getString(R.string.no_bookmarks), a.emptyText.getText().toString());
        a.tabs.getTabAt(0).select();

        // Row 2 is SUSP and stays bookmarked. Row 1 is SAFE; it is toggled on and off, so it ends
        // with the border icon and the removed toast.
        rows(a).get(2).bookmarkButton.performClick();
        assertEquals(a.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_filled, icon(rows(a).get(2).bookmarkButton.getDrawable()));
        rows(a).get(1).bookmarkButton.performClick();
        rows(a).get(1).bookmarkButton.performClick();
        assertEquals(a.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_border, icon(rows(a).get(1).bookmarkButton.getDrawable()));

        // Only SUSP is bookmarked, so it is the only row the tab lists.
        a.tabs.getTabAt(1).select();
        assertEquals(list(SUSP), urls(a));
        // Unbookmarking from the bookmarks tab drops the row at once and also clears the flag in
        // the table.
        rows(a).get(0).bookmarkButton.performClick();
        assertEquals(a.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(urls(a).isEmpty());
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());
        assertEquals(a.getString(R.string.no_bookmarks), a.emptyText.getText().toString());
        assertFalse(a.database.queryHistory("url = ?", new String[]{SUSP}, null).get(0).bookmarked);
    }

    @Test
    public void deleteRemovesRowButKeepsBookmarkedOneInTable() {
        HistoryActivity a = openHistory();
        // Row 1 is SAFE. Deleting an unbookmarked row removes it from the table as well as from
        // the list.
        rows(a).get(1).deleteButton.performClick();
        confirm(a, R.string.confirm_delete);
        assertEquals(a.getString(R.string.item_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(list(BAD, SUSP, PHISH), urls(a));
        assertTrue(a.database.queryHistory("url = ?", new String[]{SAFE}, null).isEmpty());

        // Row 0 is now BAD. Once it is bookmarked, deleting it hides it from the history tab but
        // keeps its table row with the flag set, so the bookmarks tab still lists it.
        rows(a).get(0).bookmarkButton.performClick();
        rows(a).get(0).deleteButton.performClick();
        confirm(a, R.string.confirm_delete);
        assertEquals(list(SUSP, PHISH), urls(a));
        assertTrue(a.database.queryHistory("url = ?", new String[]{BAD}, null).get(0).bookmarked);
        a.tabs.getTabAt(1).select();
        assertEquals(list(BAD), urls(a));
    }

    @Test
    public void clearDeletesUnbookmarkedRowsThenClearsBookmarks() {
        HistoryActivity a = openHistory();
        // Index 3 is PHISH, the oldest row.
        rows(a).get(3).bookmarkButton.performClick();
        // Clearing on the history tab deletes only the unbookmarked rows, leaving PHISH as the
        // single table row.
        a.clearAllButton.performClick();
        confirm(a, R.string.clear_history);
        assertEquals(a.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(list(PHISH), urls(a));
        assertEquals(1, a.database.queryHistory(null, null, null).size());

        // On the bookmarks tab the same button clears bookmarks instead. It uses the same dialog
        // title but shows its own toast, and afterwards no row has is_bookmarked = 1.
        a.tabs.getTabAt(1).select();
        a.clearAllButton.performClick();
        confirm(a, R.string.clear_history);
        assertEquals(a.getString(R.string.bookmarks_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(urls(a).isEmpty());
        assertEquals(a.getString(R.string.no_bookmarks), a.emptyText.getText().toString());
        assertTrue(a.database.queryHistory("is_bookmarked = 1", null, null).isEmpty());
    }

    /**
     * Returns true when any TextView under v with exactly this text is shown. The search goes
     * depth first, and a hidden match does not stop it.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void fabMenuOpensWithSnackbarAndClosesAfterDelay() {
        HistoryActivity a = openHistory();
        // The export and import FABs are not visible until the menu opens.
        assertFalse(a.fabExport.getVisibility() == View.VISIBLE);
        a.fabMain.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.fabExport.getVisibility());
        assertEquals(View.VISIBLE, a.fabImport.getVisibility());
        // Opening the menu also puts up a message bar whose text is shown in the window.
        assertNotNull(MessageBarManager.getInstance().current);
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.fab_expanded)));

        // Closing the menu clears fabMenuOpen at once. The two FABs are no longer visible after
        // 1000 ms of looper time.
        a.fabMain.performClick();
        assertFalse(a.fabMenuOpen);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(a.fabExport.getVisibility() == View.VISIBLE);
        assertFalse(a.fabImport.getVisibility() == View.VISIBLE);
    }

    @Test
    public void exportWritesJsonOrDatabaseCopy() throws Exception {
        HistoryActivity a = openHistory();
        File json = tmp.newFile("h.json");
        // Entry 0 writes JSON through an ACTION_CREATE_DOCUMENT request titled
        // safelink_history.json.
        Intent request = export(a, 0, json);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("safelink_history.json", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(a.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        JSONArray items = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getJSONArray("items");
        List<String> exported = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            exported.add(items.getJSONObject(i).getString("url"));
        }
        // The JSON "items" array runs oldest first, the reverse of the on-screen order.
        assertEquals(list(PHISH, SUSP, SAFE, BAD), exported);

        File db = tmp.newFile("h.db");
        // Entry 1 writes a copy of the database, and its url_history table must hold all four
        // rows.
        export(a, 1, db);
        assertEquals(a.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            android.database.Cursor c = copy.rawQuery("SELECT count(*) FROM url_history", null);
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
            c.close();
        } finally {
            copy.close();
        }

        // For both export kinds, a file URI inside a directory that does not exist, with no
        // registered stream, must end in the failure toast.
        for (int item = 0; item < 2; item++) {
            pick(a, a.fabExport, item, Uri.fromFile(new File(tmp.getRoot(), "missing/h")));
            assertEquals(a.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void importDatabaseReplacesHistoryAndJsonRoundTrips() throws Exception {
        HistoryActivity a = openHistory();
        // Snapshot taken before anything changes; both imports must restore exactly this table.
        TreeSet<String> before = table(a);
        File json = tmp.newFile("h.json");
        File db = tmp.newFile("h.db");
        export(a, 0, json);
        export(a, 1, db);
        // BAD is bookmarked and then everything else is cleared. Getting exactly the old table
        // back afterwards, with BAD unbookmarked again, shows that the database import replaces
        // the table rather than merging into it.
        rows(a).get(0).bookmarkButton.performClick();
        a.clearAllButton.performClick();
        confirm(a, R.string.clear_history);
        assertEquals(list(BAD), urls(a));

        pick(a, a.fabImport, 1, Uri.fromFile(db));
        // The success toast carries the number of rows imported, 4.
        assertEquals(a.getString(R.string.import_success, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(before, table(a));
        assertEquals(list(BAD, SAFE, SUSP, PHISH), urls(a));

        a.clearAllButton.performClick();
        confirm(a, R.string.clear_history);
        assertTrue(urls(a).isEmpty());
        // The JSON import goes through ACTION_GET_CONTENT for application/json and restores the
        // same rows, with dates matching to the second.
        Intent request = pick(a, a.fabImport, 0, Uri.fromFile(json));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("application/json", request.getType());
        assertEquals(a.getString(R.string.import_success, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(before, table(a));
        assertEquals(4, urls(a).size());
    }

    @Test
    public void badImportFilesFailAndKeepHistory() throws Exception {
        HistoryActivity a = openHistory();
        File broken = tmp.newFile("broken.json");
        // broken.json stops partway through an object, so it cannot be parsed.
        Files.write(broken.toPath(), "{\"items\": [{\"url\": \"http://x.com\"".getBytes(StandardCharsets.UTF_8));
        File noDate = tmp.newFile("nodate.json");
        // nodate.json is well formed but has no check-date field, and the import must still be
        // rejected.
        Files.write(noDate.toPath(), "{\"items\": [{\"url\": \"http://x.com\", \"domain\": \"x.com\", \"result_type\": \"SAFE\", \"explanation\": \"\", \"is_bookmarked\": false}]}".getBytes(StandardCharsets.UTF_8));
        // Each case pairs a chooser entry (0 for JSON, 1 for the database) with a file; two of the
        // files do not exist. Every case must show the failure toast and leave all four rows on
        // screen.
        Object[][] cases = {{0, broken}, {0, noDate}, {0, new File(tmp.getRoot(), "none.json")},
                {1, new File(tmp.getRoot(), "none.db")}};
        for (Object[] c : cases) {
            pick(a, a.fabImport, (Integer) c[0], Uri.fromFile((File) c[1]));
            assertEquals(((File) c[1]).getName(), a.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(((File) c[1]).getName(), list(BAD, SAFE, SUSP, PHISH), urls(a));
        }
        Uri cut = Uri.parse("content://downloads/cut.db");
        // This stream returns 2048 zero bytes and then throws on the 2049th read, because left
        // reaches 0 there. The database import must fail and leave the table exactly as it was.
        shadowOf(a.getContentResolver()).registerInputStream(cut, new InputStream() {
            int left = 2048;

            @Override
            public int read() throws IOException {
                if (left-- == 0) {
                    throw new IOException("connection lost");
                }
                return 0;
            }
        });
        TreeSet<String> before = table(a);
        pick(a, a.fabImport, 1, cut);
        assertEquals(a.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, table(a));
    }

    @Test
    public void tappedRowOpensResultScreen() {
        HistoryActivity a = openHistory();
        // Row 2 is SUSP. Tapping it starts the result screen with that URL in the "url" extra.
        rows(a).get(2).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SUSP, next.getStringExtra("url"));
    }
}
